/*
 * Retained at runtime so that Main can find marked getters by reflection and print each result
 * with its label and unit.
 */
package spectrum.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of the view as a reading, printed with its label and unit.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Measurement {

	String label();

	String unit();
}
