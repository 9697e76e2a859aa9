/*
 * Playback states a listener can be told; STOPPED is the only one.
 */
package spectrum.view;

public enum PlayState {
	STOPPED
}
