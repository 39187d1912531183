// Stand-in for io.reactivex.subjects.BehaviorSubject (obfuscated name a.b.j.a_2): a() is create(), a_(t) is onNext(t).
package a.b.j;

import io.reactivex.subjects.BehaviorSubject;

public final class a_2<T> extends a.b.m<T> {
    private final BehaviorSubject<T> subject;

    private a_2(BehaviorSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    /** create */
    public static <T> a_2<T> a() {
        return new a_2<T>(BehaviorSubject.<T>create());
    }

    /** onNext */
    public void a_(T value) {
        subject.onNext(value);
    }
}
