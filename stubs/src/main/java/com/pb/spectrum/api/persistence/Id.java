// Stands in for the host platform's @Id: marks the key field of a persisted entity.
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

    /** Whether the store generates the key when it is null. */
    boolean autoGenerate() default false;
}
