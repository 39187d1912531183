// Stand-in for retrofit2.Callback (obfuscated name e.d_2): a(call, response) onResponse, a(call, t) onFailure.
package e;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class d_2<T> implements Callback<T> {

    /** onResponse */
    public abstract void a(b_2<T> call, l<T> response);

    /** onFailure */
    public abstract void a(b_2<T> call, Throwable t);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        a(new b_2<T>(), new l<T>(response));
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        a(new b_2<T>(), t);
    }
}
