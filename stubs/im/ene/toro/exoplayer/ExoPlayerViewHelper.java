// Stand-in for Toro's ExoPlayerViewHelper: keeps the video uri, the play state and the playback info; nothing is decoded.
package im.ene.toro.exoplayer;

import android.net.Uri;

import im.ene.toro.ToroPlayer;
import im.ene.toro.helper.ToroPlayerHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class ExoPlayerViewHelper extends ToroPlayerHelper {

    private final Uri uri;
    private PlaybackInfo playbackInfo = new PlaybackInfo();
    private boolean playing;

    public ExoPlayerViewHelper(ToroPlayer player, Uri uri) {
        super(player);
        this.uri = uri;
    }

    @Override
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        super.initialize(container, playbackInfo);
        if (playbackInfo != null) {
            this.playbackInfo = playbackInfo;
        }
    }

    @Override
    public PlaybackInfo getLatestPlaybackInfo() {
        // Always the object given to initialize, or a fresh empty one; the real helper reports
        // where playback has reached.
        return playbackInfo;
    }

    @Override
    public void play() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        playing = false;
        super.release();
    }
}
