// Stands in for the host platform's query Clause: a field equality, or a conjunction of clauses.
package com.pb.spectrum.api.persistence.query;

import java.util.Arrays;
import java.util.List;

public class Clause {

    private final String field;
    private final Object value;
    private final List<Clause> clauses;

    Clause(String field, Object value) {
        this.field = field;
        this.value = value;
        this.clauses = null;
    }

    Clause(Clause[] clauses) {
        this.field = null;
        this.value = null;
        this.clauses = Arrays.asList(clauses);
    }

    /** The compared field, or null for a conjunction. */
    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    /** The clauses that must all hold, or null for an equality. */
    public List<Clause> getClauses() {
        return clauses;
    }
}
