/*
 * Handles a player event and its argument; Main passes null as the argument.
 */
package spectrum.view;

public interface PlayerEventHandler {

	boolean handleEvent(PlayerEvent event, Object argument);
}
