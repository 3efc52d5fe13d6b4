// Stands in for the host platform's graph database: the in-memory entities and relationships behind InMemoryEntityManager and InMemoryRelationshipManager.
package com.pb.spectrum.host;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.PersistenceException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Entities are kept by reference, per concrete class, under the value of their {@link Id} field.
 * A class on a relationship matches another when either is assignable to the other.
 * Callers synchronize on the store.
 */
public class InMemoryStore {

    /** An edge between two (class, key) pairs. */
    record Edge(Class<?> fromType, String fromKey, String relationship, Class<?> toType, String toKey) {
    }

    /** An edge from an entity to the platform node of a label whose property has a value. */
    record LabelEdge(Class<?> fromType, String fromKey, String relationship, String label, String property, Object value) {
    }

    private final Map<Class<?>, Map<String, Object>> entities = new LinkedHashMap<>();
    private final Set<Edge> edges = new LinkedHashSet<>();
    private final Set<LabelEdge> labelEdges = new LinkedHashSet<>();

    void put(Object entity) {
        entities.computeIfAbsent(entity.getClass(), c -> new LinkedHashMap<>()).put(keyOf(entity, true), entity);
    }

    /** The entity stored under the key in the type or one of its subtypes, or null. */
    <T> T find(Class<T> type, String key) {
        for (Map.Entry<Class<?>, Map<String, Object>> entry : entities.entrySet()) {
            if (type.isAssignableFrom(entry.getKey())) {
                Object entity = entry.getValue().get(key);
                if (entity != null) {
                    return type.cast(entity);
                }
            }
        }
        return null;
    }

    /** Removes the entities stored under the key in the type and its subtypes, with their relationships. */
    void remove(Class<?> type, String key) {
        for (Map.Entry<Class<?>, Map<String, Object>> entry : entities.entrySet()) {
            if (type.isAssignableFrom(entry.getKey()) && entry.getValue().remove(key) != null) {
                Class<?> removed = entry.getKey();
                edges.removeIf(e -> (matches(e.fromType(), removed) && e.fromKey().equals(key))
                        || (matches(e.toType(), removed) && e.toKey().equals(key)));
                labelEdges.removeIf(e -> matches(e.fromType(), removed) && e.fromKey().equals(key));
            }
        }
    }

    /** Every stored entity of the type or its subtypes. */
    List<Object> all(Class<?> type) {
        List<Object> result = new ArrayList<>();
        entities.forEach((storedType, byKey) -> {
            if (type.isAssignableFrom(storedType)) {
                result.addAll(byKey.values());
            }
        });
        return result;
    }

    Set<Edge> edges() {
        return edges;
    }

    Set<LabelEdge> labelEdges() {
        return labelEdges;
    }

    static boolean matches(Class<?> a, Class<?> b) {
        return a.isAssignableFrom(b) || b.isAssignableFrom(a);
    }

    /** The value of the entity's @Id field, generated first when it is null and the field asks for it. */
    static String keyOf(Object entity, boolean generate) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Id id = field.getAnnotation(Id.class);
                if (id != null) {
                    Object key = get(entity, field);
                    if (key == null && generate && id.autoGenerate()) {
                        key = UUID.randomUUID().toString();
                        set(entity, field, key);
                    }
                    if (key == null) {
                        throw new PersistenceException("The " + entity.getClass().getName() + " has no key");
                    }
                    return key.toString();
                }
            }
        }
        throw new PersistenceException(entity.getClass().getName() + " has no @Id field");
    }

    /** The field of that name in the class or its superclasses, or null. */
    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    static Object get(Object entity, Field field) {
        try {
            field.setAccessible(true);
            return field.get(entity);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new PersistenceException("Cannot read " + field, e);
        }
    }

    static void set(Object entity, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(entity, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new PersistenceException("Cannot write " + field, e);
        }
    }

    /** Equal values, or values of different types with the same text (an enum and its name). */
    static boolean sameValue(Object actual, Object expected) {
        if (actual == null || expected == null || actual.getClass() == expected.getClass()) {
            return Objects.equals(actual, expected);
        }
        return actual.equals(expected) || actual.toString().equals(expected.toString());
    }
}
