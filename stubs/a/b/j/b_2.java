// Stand-in for io.reactivex.subjects.PublishSubject (obfuscated name a.b.j.b_2): a() is create(), a_(t) is onNext(t).
package a.b.j;

import io.reactivex.subjects.PublishSubject;

public final class b_2<T> extends a.b.m<T> {
    private final PublishSubject<T> subject;

    private b_2(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    /** create */
    public static <T> b_2<T> a() {
        return new b_2<T>(PublishSubject.<T>create());
    }

    /** onNext */
    public void a_(T value) {
        subject.onNext(value);
    }

    /** The real name, as some callers write it: the same as a_(value). */
    public void onNext(T value) {
        a_(value);
    }
}
