/*
 * Parses the command line, reads the WAV header for frame count, bit depth and sample rate, and
 * gives these and the flags to a SpectrumPanel before any audio flows. It then places the panel's
 * view inside a ScaleBar in a window and runs the Dispatcher on the calling thread, which feeds
 * the panel one spectrum per 50 ms hop. When playback returns it sends end of track and then stop,
 * and prints every reading the view marks with Measurement. Exit code 2 means bad arguments; exit
 * code 1 means any later failure.
 */
package spectrum;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Method;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;

import spectrum.view.AudioEndpoint;
import spectrum.view.Dispatcher;
import spectrum.view.Measurement;
import spectrum.view.PlayState;
import spectrum.view.PlayerEvent;
import spectrum.view.ScaleBar;
import spectrum.view.SourceType;
import spectrum.view.SpectrumPanel;

/**
 * Opens a WAV file in a window and plays it through the Dispatcher into a SpectrumPanel; at the
 * end of the track it prints the view's measurements.
 */
public class Main {

	public static void main(String[] args) {
		boolean live=false;
		boolean gainGiven=false;
		double gain=1.0;
		double scale=1.0;
		Double logFactor=null;
		String path=null;
		try {
			for(int i=0;i<args.length;i++) {
				switch(args[i]) {
				// A stand-in for the sound card's line-in, which these machines lack: the recorder
				// says AUDIO_IN and the file plays over and over, with no end of track.
				case "--live": live=true; break;
				case "--gain": gain=Double.parseDouble(args[++i]); gainGiven=true; break;
				// Either --gain or --scale sends both values together as parameter 1, so the one
				// not given stays at 1.0.
				case "--scale": scale=Double.parseDouble(args[++i]); gainGiven=true; break;
				case "--log-factor": logFactor=Double.parseDouble(args[++i]); break;
				// Any other word is taken as the file; if several are given, the last one wins.
				default: path=args[i];
				}
			}
		} catch(RuntimeException e) {
			// A flag missing its value (args[++i] runs past the end) or an unparsable number such
			// as --gain x lands here, and clearing path sends both to the usage exit.
			path=null;
		}
		if(path==null) {
			System.err.println("usage: java -jar spectrum-1.0.jar [--live] [--gain G] [--scale S] [--log-factor F] FILE.wav");
			System.exit(2);
		}
		try {
			File file=new File(path);
			AudioFormat format;
			long frames;
			try(AudioInputStream in=AudioSystem.getAudioInputStream(file)) {
				format=in.getFormat();
				frames=in.getFrameLength();
			}
			int bitDepth=format.getSampleSizeInBits();
			int sampleRate=(int) format.getSampleRate();
			// Bytes of a 2-channel stream whatever the file's channel count: 48000 frames at 16
			// bits give 48000*2*16/8 = 192000.
			long length=frames*2*bitDepth/8;

			SpectrumPanel panel=new SpectrumPanel();
			// Parameters are set before onAudioConfigured and onFileOpened; parameter 2 carries
			// the log factor, with 0 as its second value.
			if(gainGiven) panel.onParameterChanged(gain, scale, 1);
			if(logFactor!=null) panel.onParameterChanged(logFactor, 0, 2);
			panel.onAudioConfigured(new AudioEndpoint(length, bitDepth, sampleRate, SourceType.FILE), new AudioEndpoint(length, bitDepth, sampleRate, live ? SourceType.AUDIO_IN : SourceType.FILE));
			panel.onFileOpened(path);

			ScaleBar scaleBar=new ScaleBar((Component) panel.getView());
			// The panel receives mouse events from itself and from the strip.
			for(Component c: new Component[] {panel, scaleBar}) {
				c.addMouseListener(panel);
				c.addMouseMotionListener(panel);
			}
			JFrame frame=new JFrame(file.getName());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(scaleBar);
			frame.pack();
			frame.setVisible(true);

			// Blocks until the file has played once; with --live it loops and never returns, so
			// the lines below run only without that flag.
			new Dispatcher(panel).play(file, live);
			panel.handleEvent(PlayerEvent.ENDOFTRACK, null);
			panel.onPlayStateChanged(PlayState.STOPPED);
			Object view=panel.getView();
			// getMethods gives public methods in no fixed order, so readings may print in any
			// order; each one is called with no arguments.
			for(Method method: view.getClass().getMethods()) {
				Measurement measurement=method.getAnnotation(Measurement.class);
				if(measurement!=null) System.out.println(measurement.label()+" "+method.invoke(view)+" "+measurement.unit());
			}
		} catch(Exception e) {
			System.err.println(path+": "+e.getMessage());
			System.exit(1);
		}
	}
}
