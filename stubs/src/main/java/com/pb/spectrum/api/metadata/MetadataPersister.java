// Stands in for the host platform's MetadataPersister: told when a platform entity is saved or removed.
package com.pb.spectrum.api.metadata;

public interface MetadataPersister<T> {

    void persist(T entity);

    void remove(T entity);
}
