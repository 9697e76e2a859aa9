/*
 * Where audio comes from, as carried by an AudioEndpoint.
 */
package spectrum.view;

public enum SourceType {
	// a file being played, the sound card's line-in, a network stream
	FILE, AUDIO_IN, TCP_IN
}
