/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: marks the id field. */
package de.codecentric.spa.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the Long field that holds the row id. It is mapped to the column INTEGER PRIMARY KEY.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
