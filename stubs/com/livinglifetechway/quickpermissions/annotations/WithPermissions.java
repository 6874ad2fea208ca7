// Stand-in for the QuickPermissions annotation, whose library works by AspectJ weaving that this
// build does not have. The annotation alone requests nothing.
package com.livinglifetechway.quickpermissions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WithPermissions {
    String[] permissions();
}
