/*
 * Events a PlayerEventHandler receives, each with an optional argument.
 */
package spectrum.view;

public enum PlayerEvent {
	RESET_UI, ENDOFTRACK
}
