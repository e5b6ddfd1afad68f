/*
 * Runtime annotation for types and fields naming a Class, with a nullSafe flag defaulting to true.
 */
package com.dalnolin.fitkit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TypeAdapterUse {
    boolean nullSafe() default true;

    Class<?> value();
}
