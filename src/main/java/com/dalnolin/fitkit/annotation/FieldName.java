/*
 * Documented runtime annotation for fields and methods carrying one required name string and
 * optional alternate names, empty by default.
 */
package com.dalnolin.fitkit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface FieldName {
    String[] alternate() default {};

    String value();
}
