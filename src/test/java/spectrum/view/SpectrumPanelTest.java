/*
 * Drives a SpectrumPanel directly, without the Dispatcher. open sets both endpoints with a length
 * for a given number of 50 ms hops, hop feeds one synthetic 1024-bin spectrum, and paint renders
 * into a 1060x252 image whose pixels are checked. The ScaleBar field holds the panel, so mouse
 * events can name either the panel or the strip as their source. The tests read bin i at column
 * 36+i on the linear scale.
 */
package spectrum.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.jupiter.api.Test;

class SpectrumPanelTest {

	private final SpectrumPanel panel=new SpectrumPanel();
	private final ScaleBar scaleBar=new ScaleBar(panel);

	private void open(int hops, int bitDepth, int sampleRate, SourceType recorder) {
		// For example, open(10, 16, 48000) gives 10*2400*2*2 = 96000 bytes, the same form as
		// Main's length.
		long length=(long) hops*(sampleRate/20)*2*bitDepth/8;
		panel.onAudioConfigured(new AudioEndpoint(length, bitDepth, sampleRate, SourceType.FILE), new AudioEndpoint(length, bitDepth, sampleRate, recorder));
		panel.onFileOpened("track.wav");
	}

	private void hop(double left[]) {
		double none[]=new double[0];
		panel.onSpectrumSourceChanged(new SpectrumData(left, none, none, none, none), Dispatcher.ContentType.Spectrum);
	}

	/** Bins from first on at level, the others at 0. */
	private static double[] step(int first, double level) {
		double left[]=new double[1024];
		for(int i=first;i<1024;i++) left[i]=level;
		return left;
	}

	private BufferedImage paint() {
		BufferedImage image=new BufferedImage(1060, 252, BufferedImage.TYPE_INT_RGB);
		Graphics g=image.getGraphics();
		panel.paintComponent(g);
		g.dispose();
		return image;
	}

	private void click(Component source, int x, int y) {
		// The tests click the panel at x 10, left of column 36 where the labels sit, or the strip
		// at y 260.
		panel.mouseClicked(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
	}

	private static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y)&0xFFFFFF;
	}

	private static int count(BufferedImage image, int x0, int x1, int y0, int y1, int rgb) {
		int n=0;
		// Ranges are half-open: x0 and y0 are included, x1 and y1 are not.
		for(int x=x0;x<x1;x++) for(int y=y0;y<y1;y++) if(rgb(image, x, y)==rgb) n++;
		return n;
	}

	@Test
	void drawsOneRowPerHopBrightWhereLoud() {
		open(10, 16, 48000, SourceType.FILE);
		// With 10 hops the test expects one row per hop: after three hops, row 3 is lit at bin 500
		// and row 4 is still black.
		for(int n=0;n<3;n++) hop(step(500, 1.0));
		BufferedImage image=paint();
		assertEquals(0xFFFE00, rgb(image, 536, 3));
		assertTrue(rgb(image, 300, 3)<0x10);
		assertEquals(0, rgb(image, 536, 4));

		open(500, 16, 48000, SourceType.FILE);
		// With 500 hops two hops share a row, so 250 hops reach row 125 and leave row 126 empty.
		for(int n=0;n<250;n++) hop(step(500, 1.0));
		image=paint();
		assertEquals(0xFFFE00, rgb(image, 536, 124));
		assertEquals(0, rgb(image, 536, 126));
	}

	@Test
	void labelsSwitchViewColoursAndCutOff() {
		open(500, 16, 48000, SourceType.FILE);
		// row 2 covers hops 3 and 4: peak 1.0, min 0.01
		hop(step(500, 1.0));
		hop(step(500, 1.0));
		hop(step(500, 1.0));
		hop(step(500, 0.01));
		assertEquals(0xFFFE00, rgb(paint(), 536, 2));
		// Clicks at y 95 step the colour map from default to green to red; after four clicks the
		// rows read in green again.
		click(panel, 10, 95);
		assertEquals(0x00FF00, rgb(paint(), 536, 2));
		click(panel, 10, 95);
		assertEquals(0xFF0000, rgb(paint(), 536, 2));
		click(panel, 10, 95);
		click(panel, 10, 95);
		// Clicks at y 30 step row 2's reading of its hops at 1.0 and 0.01: green 224, then 125,
		// then full again, while row 0 with one hop stays full.
		click(panel, 10, 30);
		assertEquals(224<<8, rgb(paint(), 536, 2));
		click(panel, 10, 30);
		BufferedImage image=paint();
		assertEquals(125<<8, rgb(image, 536, 2));
		// row 0 holds hop 1 alone
		assertEquals(0x00FF00, rgb(image, 536, 0));
		click(panel, 10, 30);
		assertEquals(0x00FF00, rgb(paint(), 536, 2));

		assertTrue(count(paint(), 0, 35, 148, 164, 0x00FF00)>0);
		// A click at y 160 turns the label in the box x 0-35, y 148-164 from green to grey.
		click(panel, 10, 160);
		image=paint();
		assertEquals(0, count(image, 0, 35, 148, 164, 0x00FF00));
		assertTrue(count(image, 0, 35, 148, 164, 0x666666)>0);
	}

	@Test
	void hoverDrawsCursorAndReadout() {
		open(10, 16, 48000, SourceType.FILE);
		hop(step(0, 0.5));
		// The pointer at (300,100) on the panel gives blue lines through x 300 and y 100, plus
		// white readout text to the right.
		panel.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 300, 100, 0, false));
		BufferedImage image=paint();
		assertEquals(0x0000FF, rgb(image, 300, 40));
		assertEquals(0x0000FF, rgb(image, 292, 100));
		assertTrue(count(image, 320, 400, 100, 132, 0xFFFFFF)>0);

		panel.mouseExited(new MouseEvent(panel, MouseEvent.MOUSE_EXITED, 0, 0, 300, 100, 0, false));
		assertEquals(0, rgb(paint(), 300, 40));

		// On the strip at y 260 the vertical line still follows x 300, but no readout appears over
		// the rows.
		panel.mouseMoved(new MouseEvent(scaleBar, MouseEvent.MOUSE_MOVED, 0, 0, 300, 260, 0, false));
		image=paint();
		assertEquals(0x0000FF, rgb(image, 300, 40));
		assertEquals(0, count(image, 36, 1060, 0, 252, 0xFFFFFF));
	}

	@Test
	void logScaleAndItsFactorMapColumnsToBins() {
		open(10, 16, 48000, SourceType.FILE);
		click(scaleBar, 100, 260);
		// Column i reads bin (10^(i/divisor)-1)/factor: with factor 0.005 the divisor is 1301.6
		// and bin 200 is first read by column 392, with 0.05 it is 596.2 and column 621.
		hop(step(200, 1.0));
		// Row 1 uses factor 0.005 and row 2 uses 0.05. Check: 10^(392/1301.6) = 2.001 gives bin
		// 200.2, while column 391 gives 199.3; 10^(621/596.2) = 11.006 gives bin 200.1.
		panel.onParameterChanged(0.05, 0, 2);
		hop(step(200, 1.0));
		BufferedImage image=paint();
		assertTrue(rgb(image, 391+36, 1)<0x10);
		assertEquals(0xFFFE00, rgb(image, 392+36, 1));
		assertEquals(0xFFFE00, rgb(image, 1023+36, 1));
		assertTrue(rgb(image, 620+36, 2)<0x10);
		assertEquals(0xFFFE00, rgb(image, 621+36, 2));
	}

	@Test
	void highRangeLowersTheFloor() {
		open(10, 24, 96000, SourceType.FILE);
		// -160 dB: under the 24-bit floor, over the high range's
		hop(step(0, 1e-8));
		// x 650 lies in the HIGH range 626-709; only row 2 is drawn with it on, so rows 1 and 3
		// must match.
		click(scaleBar, 650, 260);
		hop(step(0, 1e-8));
		click(scaleBar, 650, 260);
		hop(step(0, 1e-8));
		BufferedImage image=paint();
		assertTrue(rgb(image, 500, 1)<0x10);
		assertTrue(rgb(image, 500, 2)>0x40);
		assertEquals(rgb(image, 500, 1), rgb(image, 500, 3));
	}

	/** 300 hops whose bins under cutOff vary between -120 and -20 dB. */
	private Object cutOff(int sampleRate, int cutOff) {
		open(300, 24, sampleRate, SourceType.FILE);
		// A fixed seed keeps the levels, 10^(-(20+100r)/20) for r in [0,1), the same on every run.
		Random random=new Random(1);
		for(int n=0;n<300;n++) {
			double left[]=new double[1024];
			for(int i=0;i<cutOff;i++) left[i]=Math.pow(10, -(20+100*random.nextDouble())/20);
			hop(left);
		}
		panel.handleEvent(PlayerEvent.ENDOFTRACK, null);
		return panel.getCutOffFrequency();
	}

	@Test
	void detectsTheCutOffOfAnUpsampledTrack() {
		// Expected cut-off: 400*96000/2046/1000 = 18.77, within 0.3, with its red mark near column
		// 400+36.
		assertEquals(400*96000.0/2046/1000, (double) cutOff(96000, 400), 0.3);
		BufferedImage image=paint();
		assertTrue(count(image, 436, 450, 10, 11, 0xFF0000)>0);
		assertEquals(0, count(image, 0, 35, 148, 164, 0xFF0000));

		// At 44100 Hz the same 400-bin edge gives no reading, and the label box turns red.
		assertEquals("---", cutOff(44100, 400));
		assertTrue(count(paint(), 0, 35, 148, 164, 0xFF0000)>0);

		// a bin over full scale, as the fundamental of a full-scale square wave
		open(10, 16, 48000, SourceType.FILE);
		hop(step(0, 1.5));
		panel.handleEvent(PlayerEvent.ENDOFTRACK, null);
		assertEquals("---", panel.getCutOffFrequency());
	}

	@Test
	void resetClearsTheRows() {
		open(10, 16, 48000, SourceType.FILE);
		hop(step(0, 1.0));
		// After clear, the test expects row 1 black and grey 0x323232 at rows 0 and 62.
		panel.clear();
		BufferedImage image=paint();
		assertEquals(0, rgb(image, 500, 1));
		assertEquals(0x323232, rgb(image, 500, 0));
		assertEquals(0x323232, rgb(image, 500, 62));

		hop(step(0, 1.0));
		panel.handleEvent(PlayerEvent.RESET_UI, null);
		assertEquals(0, rgb(paint(), 500, 1));
	}

	@Test
	void gainAndContrastScaleTheRows() {
		open(10, 16, 48000, SourceType.FILE);
		// One click switches to the green map, so the green byte measures brightness.
		click(panel, 10, 95);
		hop(step(0, 1e-3));
		// Setting the first value to 10, or the second to 2, brightens a -60 dB row by more than
		// 40; setting the first to 0.1 darkens it by more than 20.
		panel.onParameterChanged(10, 1, 1);
		hop(step(0, 1e-3));
		panel.onParameterChanged(1, 2, 1);
		hop(step(0, 1e-3));
		panel.onParameterChanged(0.1, 1, 1);
		hop(step(0, 1e-3));
		BufferedImage image=paint();
		int level=rgb(image, 500, 1)>>8;
		assertTrue(rgb(image, 500, 2)>>8>level+40);
		assertTrue(rgb(image, 500, 3)>>8>level+40);
		assertTrue(rgb(image, 500, 4)>>8<level-20);
	}

	@Test
	void liveInputMarksTheNextRowAndWraps() {
		open(10, 16, 48000, SourceType.AUDIO_IN);
		// With an AUDIO_IN recorder, the row after the last hop is white: row 4 after three hops,
		// and row 2 after twelve hops once the mark has wrapped; a FILE recorder gets no mark.
		for(int n=0;n<3;n++) hop(step(0, 1.0));
		assertEquals(0xFFFFFF, rgb(paint(), 500, 4));
		for(int n=0;n<9;n++) hop(step(0, 1.0));
		assertEquals(0xFFFFFF, rgb(paint(), 500, 2));

		open(10, 16, 48000, SourceType.FILE);
		for(int n=0;n<3;n++) hop(step(0, 1.0));
		assertEquals(0, rgb(paint(), 500, 4));
	}
}
