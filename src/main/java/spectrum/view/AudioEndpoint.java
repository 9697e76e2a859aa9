/*
 * Immutable description of one audio end, player or recorder: length in bytes, bit depth wrapped
 * in Format, sample rate and source type, all fixed at construction.
 */
package spectrum.view;

public class AudioEndpoint {

	/**
	 * Wraps the bit depth, which callers read through getFormat().getBitDepth().
	 */
	public record Format(int bitDepth) {

		public int getBitDepth() {
			return bitDepth;
		}
	}

	private final long length;
	private final Format format;
	private final int sampleRate;
	private final SourceType sourceType;

	/**
	 * length is in bytes of the 2-channel stream at the bit depth: frames x 2 x bitDepth/8.
	 */
	public AudioEndpoint(long length, int bitDepth, int sampleRate, SourceType sourceType) {
		this.length=length;
		this.format=new Format(bitDepth);
		this.sampleRate=sampleRate;
		this.sourceType=sourceType;
	}

	public long getLength() {
		return length;
	}

	public Format getFormat() {
		return format;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public SourceType getSourceType() {
		return sourceType;
	}
}
