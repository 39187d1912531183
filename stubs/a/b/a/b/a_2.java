// Stand-in for io.reactivex.android.schedulers.AndroidSchedulers (obfuscated name a.b.a.b.a_2): a() is mainThread().
package a.b.a.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class a_2 {
    protected a_2() {
    }

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
