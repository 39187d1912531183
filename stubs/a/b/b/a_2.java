// Stand-in for io.reactivex.disposables.CompositeDisposable (obfuscated name a.b.b.a_2): the same as a.b.b.CompositeDisposable, which hands on to the real class.
package a.b.b;

public class a_2 extends CompositeDisposable {
}
