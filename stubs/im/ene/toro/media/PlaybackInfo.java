// Stand-in for Toro's PlaybackInfo: where a player stands; the stand-in player keeps no position, so it holds nothing.
package im.ene.toro.media;

public class PlaybackInfo {

    public PlaybackInfo() {
    }
}
