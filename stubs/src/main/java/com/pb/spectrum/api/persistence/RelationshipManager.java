// Stands in for the host platform's RelationshipManager: typed edges between persisted entities (and platform nodes).
package com.pb.spectrum.api.persistence;

public interface RelationshipManager {

    void relate(Class<?> fromType, String fromKey, String relationship, Class<?> toType, String toKey, RelationshipProperty... props);

    /** Relates the entity to the platform node of the label whose property has the value. */
    void relate(Object fromEntity, String relationship, String toLabel, String toPropertyName, Object toPropertyValue, RelationshipProperty... props);

    void unrelate(Class<?> fromType, String fromKey, String relationship, Class<?> toType, String toKey);

    void unrelate(Object fromEntity, String relationship, String toLabel, String toPropertyName, Object toPropertyValue);

    /** The existing entities of the type that the relationship leads to from the given one. */
    <T> ResultSet<T> findRelated(Class<?> fromType, String fromKey, String relationship, Class<T> toType);
}
