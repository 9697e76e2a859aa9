/*
 * Receives each spectrum the Dispatcher produces, tagged with its content type.
 */
package spectrum.view;

public interface DataListener<T> {

	void onSpectrumSourceChanged(T data, Dispatcher.ContentType contentType);
}
