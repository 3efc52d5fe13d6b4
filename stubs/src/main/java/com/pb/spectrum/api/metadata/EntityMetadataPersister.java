// Stands in for the host platform's @EntityMetadataPersister: names the platform entity a MetadataPersister follows.
package com.pb.spectrum.api.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityMetadataPersister {

    Class<?> entityClass();

    String entityName();
}
