/*
 * Takes a numbered parameter with two values: Main sends 1 for gain and scale, 2 for the log
 * factor.
 */
package spectrum.view;

public interface ParameterListener {

	void onParameterChanged(double value, double secondValue, int parameter);
}
