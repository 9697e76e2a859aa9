/*
 * Returns the view object, which Main casts to Component and searches by reflection.
 */
package spectrum.view;

public interface ViewProvider {

	Object getView();
}
