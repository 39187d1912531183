// Stand-in for io.reactivex.schedulers.Schedulers (obfuscated name a.b.i.a_2): a() computation, b() io, c() newThread, d() single.
package a.b.i;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class a_2 {
    protected a_2() {
    }

    public static Scheduler a() {
        return Schedulers.computation();
    }

    public static Scheduler b() {
        return Schedulers.io();
    }

    public static Scheduler c() {
        return Schedulers.newThread();
    }

    public static Scheduler d() {
        return Schedulers.single();
    }
}
