// Stands in for the host platform's RelationshipManager: typed edges between (class, key) pairs, kept in an InMemoryStore.
package com.pb.spectrum.host;

import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.api.persistence.ResultSet;

import java.util.ArrayList;
import java.util.List;

public class InMemoryRelationshipManager implements RelationshipManager {

    private final InMemoryStore store;

    public InMemoryRelationshipManager(InMemoryStore store) {
        this.store = store;
    }

    @Override
    public void relate(Class<?> fromType, String fromKey, String relationship, Class<?> toType, String toKey, RelationshipProperty... props) {
        synchronized (store) {
            store.edges().add(new InMemoryStore.Edge(fromType, fromKey, relationship, toType, toKey));
        }
    }

    @Override
    public void relate(Object fromEntity, String relationship, String toLabel, String toPropertyName, Object toPropertyValue, RelationshipProperty... props) {
        synchronized (store) {
            store.labelEdges().add(new InMemoryStore.LabelEdge(fromEntity.getClass(), InMemoryStore.keyOf(fromEntity, false),
                    relationship, toLabel, toPropertyName, toPropertyValue));
        }
    }

    @Override
    public void unrelate(Class<?> fromType, String fromKey, String relationship, Class<?> toType, String toKey) {
        synchronized (store) {
            store.edges().removeIf(e -> InMemoryStore.matches(e.fromType(), fromType) && e.fromKey().equals(fromKey)
                    && e.relationship().equals(relationship)
                    && InMemoryStore.matches(e.toType(), toType) && e.toKey().equals(toKey));
        }
    }

    @Override
    public void unrelate(Object fromEntity, String relationship, String toLabel, String toPropertyName, Object toPropertyValue) {
        synchronized (store) {
            store.labelEdges().remove(new InMemoryStore.LabelEdge(fromEntity.getClass(), InMemoryStore.keyOf(fromEntity, false),
                    relationship, toLabel, toPropertyName, toPropertyValue));
        }
    }

    @Override
    public <T> ResultSet<T> findRelated(Class<?> fromType, String fromKey, String relationship, Class<T> toType) {
        List<T> related = new ArrayList<>();
        synchronized (store) {
            for (InMemoryStore.Edge e : store.edges()) {
                if (InMemoryStore.matches(e.fromType(), fromType) && e.fromKey().equals(fromKey)
                        && e.relationship().equals(relationship) && InMemoryStore.matches(e.toType(), toType)) {
                    Object target = store.find(e.toType(), e.toKey());
                    if (toType.isInstance(target) && !related.contains(target)) {
                        related.add(toType.cast(target));
                    }
                }
            }
        }
        return new InMemoryResultSet<>(related);
    }

    /**
     * Test hook: the label edges of the relationship from the entity, as "label:property=value".
     */
    public List<String> labelEdges(Object entity, String relationship) {
        List<String> found = new ArrayList<>();
        synchronized (store) {
            String key = InMemoryStore.keyOf(entity, false);
            for (InMemoryStore.LabelEdge e : store.labelEdges()) {
                if (InMemoryStore.matches(e.fromType(), entity.getClass()) && e.fromKey().equals(key) && e.relationship().equals(relationship)) {
                    found.add(e.label() + ":" + e.property() + "=" + e.value());
                }
            }
        }
        return found;
    }
}
