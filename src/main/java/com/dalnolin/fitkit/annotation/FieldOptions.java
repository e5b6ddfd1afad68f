/*
 * Runtime annotation for fields holding two flags, serialize and deserialize, both true unless
 * explicitly set false.
 */
package com.dalnolin.fitkit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOptions {
    boolean deserialize() default true;

    boolean serialize() default true;
}
