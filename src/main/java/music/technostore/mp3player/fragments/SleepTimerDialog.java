package music.technostore.mp3player.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.SleepTimer;

/**
 * Sleep timer choices: off, or stop playback after a number of minutes. With the local player
 * (player type 0) the service keeps the timer and can also stop at the end of the current song;
 * with the other players the app's SleepTimer counts down.
 */
public class SleepTimerDialog extends android.support.v4.app.DialogFragment {

    private static final int[] MINUTES = {15, 30, 45, 60, 90};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity().getApplicationContext();
        final boolean localPlayer = AppPreferences.getInstance(context).getPlayerType() == 0;
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.sleep_timer_off));
        for (int minutes : MINUTES) {
            items.add(getString(R.string.sleep_timer_minutes, minutes));
        }
        if (localPlayer) {
            items.add(getString(R.string.sleep_timer_end_of_song));
        }
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.sleep_timer_title)
                .items(items)
                .itemsCallback((dialog, itemView, position, text) -> {
                    if (position == 0) {
                        cancelTimer(localPlayer);
                    } else if (position <= MINUTES.length) {
                        startTimer(localPlayer, MINUTES[position - 1] * 60);
                    } else {
                        // A negative time stops at the end of the song playing now.
                        setServiceTimer(-1L);
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .build();
    }

    private static void startTimer(boolean localPlayer, int seconds) {
        if (localPlayer) {
            setServiceTimer(seconds * 1000L);
        } else {
            SleepTimer.getInstance().start(seconds, false);
        }
    }

    private static void cancelTimer(boolean localPlayer) {
        if (localPlayer) {
            setServiceTimer(0L);
        } else {
            SleepTimer.getInstance().stop();
        }
    }

    private static void setServiceTimer(long time) {
        Completable.fromAction(() -> PlaybackController.setSleepTimer(time))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, Throwable::printStackTrace);
    }
}
