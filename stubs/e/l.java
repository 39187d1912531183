// Stand-in for retrofit2.Response (obfuscated name e.l): a() is body().
package e;

import retrofit2.Response;

public final class l<T> {
    private final Response<T> response;

    public l(Response<T> response) {
        this.response = response;
    }

    /** body */
    public T a() {
        return response.body();
    }
}
