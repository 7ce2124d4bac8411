// Stand-in for Toro's Container: a RecyclerView that, through its PlayerSelector, plays the attached ToroPlayer holders that want to play and pauses and releases the others.
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;

public class Container extends RecyclerView {

    private PlayerSelector playerSelector;
    private final List<ToroPlayer> attachedPlayers = new ArrayList<>();
    private final Set<ToroPlayer> initializedPlayers = new HashSet<>();

    // Posted, so that the players are chosen once the layout has placed the new children.
    private final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchPlayers();
        }
    };

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerSelector(PlayerSelector playerSelector) {
        this.playerSelector = playerSelector;
        scheduleDispatch();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && !attachedPlayers.contains(holder)) {
            attachedPlayers.add((ToroPlayer) holder);
            scheduleDispatch();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && attachedPlayers.remove(holder)) {
            // A detached player is paused and released, and its playback info is not kept, whereas
            // Toro's Container caches where each player stood so that it can resume there.
            stopPlayer((ToroPlayer) holder);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchPlayers();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(dispatchRunnable);
        for (ToroPlayer player : new ArrayList<>(attachedPlayers)) {
            stopPlayer(player);
        }
        attachedPlayers.clear();
        super.onDetachedFromWindow();
    }

    private void scheduleDispatch() {
        removeCallbacks(dispatchRunnable);
        post(dispatchRunnable);
    }

    private void dispatchPlayers() {
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer player : attachedPlayers) {
            if (player.wantsToPlay()) {
                candidates.add(player);
            }
        }
        Collections.sort(candidates, new Comparator<ToroPlayer>() {
            @Override
            public int compare(ToroPlayer first, ToroPlayer second) {
                return Integer.compare(first.getPlayerOrder(), second.getPlayerOrder());
            }
        });
        // With no selector set, nothing plays here, whereas Toro's Container starts out with a
        // default selector.
        Collection<ToroPlayer> selected = playerSelector != null
                ? playerSelector.select(this, candidates) : Collections.<ToroPlayer>emptyList();
        for (ToroPlayer player : new ArrayList<>(attachedPlayers)) {
            if (selected.contains(player)) {
                if (initializedPlayers.add(player)) {
                    player.initialize(this, player.getCurrentPlaybackInfo());
                }
                if (!player.isPlaying()) {
                    player.play();
                }
            } else {
                stopPlayer(player);
            }
        }
    }

    private void stopPlayer(ToroPlayer player) {
        if (player.isPlaying()) {
            player.pause();
        }
        if (initializedPlayers.remove(player)) {
            player.release();
        }
    }
}
