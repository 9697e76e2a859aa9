/*
 * Told the path of the file about to play.
 */
package spectrum.view;

public interface FileListener {

	void onFileOpened(String file);
}
