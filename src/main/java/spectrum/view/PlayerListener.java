/*
 * Receives the player and recorder endpoints before playback starts.
 */
package spectrum.view;

public interface PlayerListener {

	void onAudioConfigured(AudioEndpoint player, AudioEndpoint recorder);
}
