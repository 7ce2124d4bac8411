// Stand-in for Toro's ToroUtil: only the visible share of a player's view.
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /**
     * The share (0..1) of the player's view that lies inside the parent's bounds; 0 when the view
     * has no size or is not inside that parent.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        if (view == null || !(parent instanceof ViewGroup)) {
            return 0f;
        }
        ViewGroup group = (ViewGroup) parent;
        float area = (float) view.getWidth() * view.getHeight();
        if (area <= 0f) {
            return 0f;
        }
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        try {
            group.offsetDescendantRectToMyCoords(view, rect);
        } catch (IllegalArgumentException notInside) {
            return 0f;
        }
        if (!rect.intersect(0, 0, group.getWidth(), group.getHeight())) {
            return 0f;
        }
        return (float) rect.width() * rect.height() / area;
    }
}
