/*
 * Stand-in for the urlhttp HTTP library (the SDK vendor's own client, served by no registry): the JSON
 * name of a bean field, read by JsonConverter. Field-only, so a Kotlin property or constructor parameter
 * annotated without a use-site target puts it on the backing field.
 */
package com.urlhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    String value();
}
