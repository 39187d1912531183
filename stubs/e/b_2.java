// Stand-in for retrofit2.Call (obfuscated name e.b_2): hands on to the real call.
package e;

import retrofit2.Call;

public final class b_2<T> {
    private final Call<T> call;

    public b_2(Call<T> call) {
        this.call = call;
    }
}
