/*
 * An empty JComponent with no drawing or state of its own.
 */
package spectrum.view;

import javax.swing.JComponent;

public class LegendPanel extends JComponent {

	private static final long serialVersionUID = 1L;
}
