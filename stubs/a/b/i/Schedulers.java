// Stand-in for io.reactivex.schedulers.Schedulers under the name a.b.i.Schedulers: the same as a.b.i.a_2.
package a.b.i;

public final class Schedulers extends a_2 {
    private Schedulers() {
    }
}
