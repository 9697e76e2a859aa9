/*
 * Told when playback changes state; Main sends STOPPED after the track.
 */
package spectrum.view;

public interface PlayStateListener {

	void onPlayStateChanged(PlayState state);
}
