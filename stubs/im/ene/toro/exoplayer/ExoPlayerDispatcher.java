// Stand-in for Toro's ExoPlayerDispatcher: ties a PlayerView's controls to the selector and player; the stand-in view has no controls.
package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.ControlDispatcher;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.PressablePlayerSelector;

public class ExoPlayerDispatcher implements ControlDispatcher {

    private final PressablePlayerSelector playerSelector;
    private final ToroPlayer toroPlayer;

    public ExoPlayerDispatcher(PressablePlayerSelector playerSelector, ToroPlayer toroPlayer) {
        this.playerSelector = playerSelector;
        this.toroPlayer = toroPlayer;
    }
}
