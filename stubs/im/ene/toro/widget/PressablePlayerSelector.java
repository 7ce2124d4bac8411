// Stand-in for Toro's PressablePlayerSelector: plays the first player (lowest order) among those that want to play.
package im.ene.toro.widget;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;

public class PressablePlayerSelector implements PlayerSelector {

    private final Container container;

    public PressablePlayerSelector(Container container) {
        this.container = container;
    }

    /**
     * Ignores presses, unlike the real selector.
     */
    @Override
    public Collection<ToroPlayer> select(Container container, List<ToroPlayer> items) {
        if (items.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(items.get(0));
    }
}
