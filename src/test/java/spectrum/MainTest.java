/*
 * Tests the path from end to end: a generated tone is played through the Dispatcher into a
 * SpectrumPanel and the painted image is checked. Main is also run in a child JVM without
 * arguments to check that it exits with usage.
 */
package spectrum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spectrum.view.AudioEndpoint;
import spectrum.view.Dispatcher;
import spectrum.view.SourceType;
import spectrum.view.SpectrumPanel;

class MainTest {

	@Test
	void playsAToneThroughTheDispatcher(@TempDir Path dir) throws Exception {
		int frames=48000;
		ByteBuffer samples=ByteBuffer.allocate(frames*2).order(ByteOrder.LITTLE_ENDIAN);
		// One second of a 1000 Hz sine at half of 16-bit full scale, mono, so the Dispatcher sees
		// exactly 20 hops of 2400 frames.
		for(int i=0;i<frames;i++) samples.putShort((short) (16384*Math.sin(2*Math.PI*1000*i/48000)));
		File file=dir.resolve("tone.wav").toFile();
		AudioFormat format=new AudioFormat(48000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples.array()), format, frames), AudioFileFormat.Type.WAVE, file);

		SpectrumPanel panel=new SpectrumPanel();
		// frames*4 matches Main's length formula at 16 bits: 48000*2*16/8 = 192000.
		AudioEndpoint endpoint=new AudioEndpoint(frames*4L, 16, 48000, SourceType.FILE);
		panel.onAudioConfigured(endpoint, endpoint);
		panel.onFileOpened(file.getPath());
		new Dispatcher(panel).play(file, false);

		BufferedImage image=new BufferedImage(1060, 252, BufferedImage.TYPE_INT_RGB);
		Graphics g=image.getGraphics();
		panel.paintComponent(g);
		g.dispose();
		// 1000 Hz lies near bin 1000*2048/48000 = 42, drawn at column 42+36 = 78, where red must
		// be full; column 700, far from the tone, must stay near black.
		assertTrue((image.getRGB(1000*2048/48000+36, 10)&0xFF0000)==0xFF0000);
		assertTrue((image.getRGB(700, 10)&0xFFFFFF)<0x10);
	}

	@Test
	void withoutAFileItPrintsUsageAndFails() throws Exception {
		// Runs the same java binary and classpath with no arguments, so Main should print usage
		// and exit with 2.
		Process process=new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), "spectrum.Main").start();
		assertEquals(2, process.waitFor());
		assertTrue(new String(process.getErrorStream().readAllBytes()).startsWith("usage:"));
	}
}
