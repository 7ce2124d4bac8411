// Stand-in for Toro's PlayerSelector: picks, among the players that want to play, those a Container should play.
package im.ene.toro;

import java.util.Collection;
import java.util.List;

import im.ene.toro.widget.Container;

public interface PlayerSelector {

    /** items are the candidates, ordered by getPlayerOrder(). */
    Collection<ToroPlayer> select(Container container, List<ToroPlayer> items);
}
