/*
 * A 20-pixel strip under the view, filled black and labelled LOG and HIGH, with the view as its
 * child at (0,0), sized 1060x252.
 */
package spectrum.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The frequency strip under the sonogram. It holds the view at (0,0), so that both share the
 * view's coordinates: a click on the strip at x 37-249 toggles the log scale, at x 626-709 the
 * high range.
 */
public class ScaleBar extends JComponent {

	private static final long serialVersionUID = 1L;

	public ScaleBar(Component view) {
		// A JComponent has no layout manager by default, so these bounds stay as set.
		view.setBounds(0, 0, 1060, 252);
		add(view);
		setPreferredSize(new Dimension(1060, 272));
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(Color.BLACK);
		// Only the strip below y 252 is filled; the child paints the area above.
		g.fillRect(0, 252, getWidth(), getHeight()-252);
		g.setColor(Color.decode("#00FF00"));
		g.drawString("LOG", 37, 266);
		g.drawString("HIGH", 626, 266);
	}
}
