/*
 * A single call that clears whatever the listener holds.
 */
package spectrum.view;

public interface ResetListener {

	void clear();
}
