// Stand-in for the ExoPlayer PlayerView: a plain frame, nothing is decoded or drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ControlDispatcher;

public class PlayerView extends FrameLayout {

    private ControlDispatcher controlDispatcher;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher;
    }
}
