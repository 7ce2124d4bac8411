// Stand-in for Toro's ToroPlayerHelper: what a ToroPlayer delegates its playback to.
package im.ene.toro.helper;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public abstract class ToroPlayerHelper {

    protected final ToroPlayer player;
    protected Container container;

    public ToroPlayerHelper(ToroPlayer player) {
        this.player = player;
    }

    /**
     * playbackInfo is ignored here; ExoPlayerViewHelper keeps it in its own override.
     */
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        this.container = container;
    }

    public abstract PlaybackInfo getLatestPlaybackInfo();

    public abstract void play();

    public abstract void pause();

    public abstract boolean isPlaying();

    public void release() {
        container = null;
    }
}
