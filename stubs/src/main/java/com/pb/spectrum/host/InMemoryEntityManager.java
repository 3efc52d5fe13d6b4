// Stands in for the host platform's EntityManager: persists entities in an InMemoryStore and evaluates selects and updates over it.
package com.pb.spectrum.host;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.Update;
import com.pb.spectrum.api.persistence.query.Clause;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class InMemoryEntityManager implements EntityManager {

    private final InMemoryStore store;

    public InMemoryEntityManager(InMemoryStore store) {
        this.store = store;
    }

    @Override
    public void registerEntity(Class<?> type) {
        // any class with an @Id field can be stored; nothing to prepare
    }

    @Override
    public <T> T find(Class<T> type, String key) {
        synchronized (store) {
            return store.find(type, key);
        }
    }

    @Override
    public void remove(Class<?> type, String key) {
        synchronized (store) {
            store.remove(type, key);
        }
    }

    @Override
    public void persist(Object entity) {
        synchronized (store) {
            store.put(entity);
        }
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(Select select) {
        return () -> {
            List<Object> found;
            synchronized (store) {
                found = store.all(select.getType()).stream()
                        .filter(entity -> holds(select.getWhere(), entity))
                        .collect(Collectors.toList());
            }
            if (select.getOrderBy() != null) {
                Comparator<Object> order = Comparator.comparing(entity -> value(entity, select.getOrderBy()),
                        Comparator.nullsLast(select.isAscending() ? InMemoryEntityManager::compare : (a, b) -> compare(b, a)));
                found.sort(order);
            }
            return new InMemoryResultSet<>((List<T>) found);
        };
    }

    @Override
    public void update(Update update) {
        synchronized (store) {
            for (Object entity : store.all(update.getType())) {
                if (holds(update.getWhere(), entity)) {
                    update.getValues().forEach((name, value) -> {
                        Field field = InMemoryStore.field(entity.getClass(), name);
                        if (field != null) {
                            InMemoryStore.set(entity, field, value);
                        }
                    });
                }
            }
        }
    }

    private static boolean holds(Clause clause, Object entity) {
        if (clause == null) {
            return true;
        }
        if (clause.getClauses() != null) {
            return clause.getClauses().stream().allMatch(c -> holds(c, entity));
        }
        Field field = InMemoryStore.field(entity.getClass(), clause.getField());
        return field != null && InMemoryStore.sameValue(InMemoryStore.get(entity, field), clause.getValue());
    }

    private static Object value(Object entity, String name) {
        Field field = InMemoryStore.field(entity.getClass(), name);
        return field == null ? null : InMemoryStore.get(entity, field);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
