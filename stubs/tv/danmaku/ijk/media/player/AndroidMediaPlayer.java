// Stand-in for ijkplayer's AndroidMediaPlayer: the platform player, android.media.MediaPlayer, behind IMediaPlayer.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
}
