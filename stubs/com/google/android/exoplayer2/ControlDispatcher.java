// Stand-in for the ExoPlayer ControlDispatcher: a marker for what a PlayerView hands its control actions to; the stand-in view has no controls.
package com.google.android.exoplayer2;

public interface ControlDispatcher {
}
