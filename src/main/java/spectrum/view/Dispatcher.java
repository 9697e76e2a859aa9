/*
 * Reads a WAV file, converts it to 64-bit little-endian float frames and walks through it in hops
 * of sampleRate/20 frames. For each hop, the last fftSize frames of the first channel slide into a
 * history buffer, are windowed and transformed. The lower half of the bins is scaled so a
 * full-scale sine reads 1.0 and is passed to the listener on the calling thread. A deadline that
 * advances 50 ms per hop paces the loop.
 */
package spectrum.view;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Plays a track hop by hop at its real pace, a hop being 50 ms, and hands the magnitude spectrum
 * of its first channel to the listener.
 */
public class Dispatcher {

	public enum ContentType { Spectrum }

	private final int fftSize=2048;
	private final double window[]=new double[fftSize];
	/**
	 * One shared empty array stands for every channel except left.
	 */
	private final double none[]=new double[0];
	/**
	 * STANDARD normalization leaves the forward transform unscaled, so the factor applied below is
	 * the only scaling; the transformer accepts only power-of-two lengths, which 2048 is.
	 */
	private final FastFourierTransformer transformer=new FastFourierTransformer(DftNormalization.STANDARD);
	private final DataListener<SpectrumData> listener;

	public Dispatcher(DataListener<SpectrumData> listener) {
		this.listener=listener;
		// A 4-term Blackman-Harris window: its low side lobes keep a sharp cut-off sharp.
		for(int n=0;n<fftSize;n++) {
			double a=2.0*Math.PI*n/fftSize;
			window[n]=0.35875-0.48829*Math.cos(a)+0.14128*Math.cos(2*a)-0.01168*Math.cos(3*a);
		}
	}

	/**
	 * Plays the file once, or over and over when loop is set.
	 */
	public void play(File file, boolean loop) throws IOException, UnsupportedAudioFileException, InterruptedException {
		do {
			try(AudioInputStream in=AudioSystem.getAudioInputStream(file)) {
				AudioFormat f=in.getFormat();
				// 8 bytes per sample, little-endian, channel count kept, so channel c of frame k
				// starts at byte (k*channels+c)*8.
				AudioFormat doubles=new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, f.getSampleRate(), 64, f.getChannels(), 8*f.getChannels(), f.getSampleRate(), false);
				// The hop is 2400 frames at 48000 Hz and 2205 at 44100 Hz.
				play(AudioSystem.getAudioInputStream(doubles, in), f.getChannels(), (int) (f.getSampleRate()/20));
			}
		} while(loop);
	}

	private void play(AudioInputStream in, int channels, int hop) throws IOException, InterruptedException {
		byte bytes[]=new byte[hop*channels*8];
		// At 48000 Hz the hop of 2400 exceeds 2048, so only its last 2048 frames enter the
		// transform; at 22050 Hz the hop is 1102, and each transform also keeps the previous hop's
		// last 946 frames.
		int n=Math.min(hop, fftSize);
		// The last fftSize frames up to the hop's end, zeros before the track's start.
		double frames[]=new double[fftSize];
		long next=System.nanoTime();
		// Stops at the first short read, so a trailing partial hop is never shown.
		while(in.readNBytes(bytes, 0, bytes.length)==bytes.length) {
			ByteBuffer buffer=ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
			System.arraycopy(frames, n, frames, 0, fftSize-n);
			for(int i=0;i<n;i++) frames[fftSize-n+i]=buffer.getDouble((hop-n+i)*channels*8);
			// A fresh array keeps frames unwindowed for the next shift.
			double windowed[]=new double[fftSize];
			for(int i=0;i<fftSize;i++) windowed[i]=frames[i]*window[i];
			Complex bins[]=transformer.transform(windowed, TransformType.FORWARD);
			// Bin i stands for i*sampleRate/2048 Hz; at 48000 Hz, 1000 Hz falls between bins 42
			// and 43.
			double left[]=new double[fftSize/2];
			// The window's mean is 0.35875, so a full-scale sine reads 1.0 in its bin.
			for(int i=0;i<left.length;i++) left[i]=bins[i].abs()*2.0/(fftSize*0.35875);
			listener.onSpectrumSourceChanged(new SpectrumData(left, none, none, none, none), ContentType.Spectrum);
			// The deadline grows by a fixed 50 ms from the start rather than from now, so sleep
			// overshoot does not accumulate; a late hop skips its sleep and the following hops
			// catch up.
			next+=50000000L;
			long wait=next-System.nanoTime();
			if(wait>0) Thread.sleep(wait/1000000, (int) (wait%1000000));
		}
	}
}
