// Stands in for the host platform's query ResultSet: a list of the entities found in the in-memory store.
package com.pb.spectrum.host;

import com.pb.spectrum.api.persistence.ResultSet;

import java.util.ArrayList;
import java.util.List;

public class InMemoryResultSet<T> implements ResultSet<T> {

    private final List<T> entities;

    public InMemoryResultSet(List<T> entities) {
        this.entities = entities;
    }

    @Override
    public List<T> asList() {
        return new ArrayList<>(entities);
    }

    @Override
    public T getOne() {
        return entities.isEmpty() ? null : entities.get(0);
    }
}
