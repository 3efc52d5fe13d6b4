// Stands in for the host platform's Update statement: sets field values on the entities a clause selects.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Clause;

import java.util.LinkedHashMap;
import java.util.Map;

public class Update {

    private final Class<?> type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Clause where;

    public Update(Class<?> type) {
        this.type = type;
    }

    public Update set(String field, Object value) {
        values.put(field, value);
        return this;
    }

    public Update where(Clause clause) {
        this.where = clause;
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** The clause, or null for every entity of the type. */
    public Clause getWhere() {
        return where;
    }
}
