package music.technostore.mp3player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collections;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.threading.BackgroundExecutor;

/**
 * The 4x1 widget's favourite button: adds the song in the extras ("path") to the favourites
 * playlist, or takes it out when it is there, the same way the now-playing screen does. The
 * playlistchanged broadcast that follows redraws the widget.
 */
public class ToggleFavouriteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"music.technostore.mp3player.action.toggle_favourite".equals(intent.getAction())) {
            return;
        }
        final String path = intent.getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final Context app = context.getApplicationContext();
        final Bundle extras = intent.getExtras();
        // The playlist database is not touched on the main thread.
        final PendingResult result = goAsync();
        BackgroundExecutor.execute(() -> {
            try {
                final boolean changed;
                if (PlaylistProvider.isFavourite(app, path)) {
                    changed = PlaylistProvider.removeFromPlaylist(path,
                            PlaylistProvider.getFavouritesPlaylistId(app));
                } else {
                    changed = PlaylistProvider.addToPlaylist(
                            PlaylistProvider.getFavouritesPlaylistId(app),
                            Collections.singletonList(path)) > 0;
                }
                if (changed) {
                    if (PlaybackController.isServiceBound()) {
                        PlaybackController.notifyFavouritesChanged();
                    } else {
                        // Without a bound service the receiver sends the broadcast itself, with
                        // the player extras the widget draws from.
                        final Intent changedIntent = new Intent("music.technostore.mp3player.playlistchanged");
                        changedIntent.setPackage(app.getPackageName());
                        changedIntent.putExtras(extras);
                        app.sendBroadcast(changedIntent);
                    }
                }
            } finally {
                result.finish();
            }
        });
    }
}
