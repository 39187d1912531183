/*
 * Counts a sleep timer down in whole seconds: start stores the length and the finish-song flag and
 * pushes true into runningSubject, and countdown, built once from runningSubject, turns each tick
 * n into timerSeconds minus n while running stays true. Seeing -1 makes the timer call stop
 * itself, and stop clears running and pushes false. Callers read the remaining seconds through
 * getCountdown.
 */
package music.technostore.mp3player.utils;

import a.b.f_2;

import java.util.concurrent.TimeUnit;

public class SleepTimer {
    private static SleepTimer instance;

    private boolean running;
    private int timerSeconds = 0;
    private a.b.j.a_2<Boolean> runningSubject = a.b.j.a_2.a();

    private f_2<Long> countdown = runningSubject
            .b(enabled -> {
                // running mirrors the last value pushed, and the tick filter below reads it on
                // every tick.
                this.running = enabled;
            }).f(enabled -> {
                return a.b.m.a(1L, TimeUnit.SECONDS)
                        .a((a.b.e.j<Long>) n -> {
                            return running;
                        })
                        .e(tick -> {
                            return timerSeconds - tick;
                        })
                        .g()
                        .a(1L)
                        .b(rem -> {
                            // -1 is one step past zero, so the timer stops itself after the zero
                            // value has been passed on.
                            if (rem == -1L)
                                stop();
                        });
            })
            .a(io.reactivex.BackpressureStrategy.LATEST)
            .g();

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public f_2<Long> getCountdown() {
        return countdown;
    }

    public void start(int seconds, boolean finishSongFirst) {
        this.timerSeconds = seconds;
        this.finishSongFirst = finishSongFirst;
        runningSubject.a_(true);
    }

    public void stop() {
        running = false;
        runningSubject.a_(false);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean finishSongFirst = false;
}
