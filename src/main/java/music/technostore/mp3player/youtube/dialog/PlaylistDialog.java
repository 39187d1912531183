package music.technostore.mp3player.youtube.dialog;

/**
 * The other name of PlaylistPickerDialog ("add to playlist" for online tracks): its
 * PlaylistDialogBuilder is PlaylistPickerDialog's, inherited.
 */
public class PlaylistDialog extends PlaylistPickerDialog {

    private PlaylistDialog() {
    }
}
