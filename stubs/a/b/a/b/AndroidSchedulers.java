// Stand-in for io.reactivex.android.schedulers.AndroidSchedulers under the name a.b.a.b.AndroidSchedulers: the same as a.b.a.b.a_2.
package a.b.a.b;

public final class AndroidSchedulers extends a_2 {
    private AndroidSchedulers() {
    }
}
