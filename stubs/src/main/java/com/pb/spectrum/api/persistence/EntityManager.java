// Stands in for the host platform's EntityManager: stores entities keyed by their @Id field and queries them.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

public interface EntityManager {

    void registerEntity(Class<?> type);

    /** The entity of the type (or a subtype) stored under the key, or null. */
    <T> T find(Class<T> type, String key);

    void remove(Class<?> type, String key);

    void persist(Object entity);

    StatementBuilder createStatementBuilder();

    <T> Query<T> createQuery(Select select);

    void update(Update update);
}
