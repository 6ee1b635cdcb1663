// Small replacement for LitePal's @Column (not served): a field marked unique gets a UNIQUE column, so saving a repeat fails.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only unique here; LitePal's also has nullable, defaultValue and ignore.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	boolean unique() default false;
}
