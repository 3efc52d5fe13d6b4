// Stands in for the host platform's StatementBuilder: builds select and update statements and their clauses.
package com.pb.spectrum.api.persistence.query;

import com.pb.spectrum.api.persistence.Update;

public class StatementBuilder {

    public static Clause eq(String field, Object value) {
        return new Clause(field, value);
    }

    public static Clause and(Clause... clauses) {
        return new Clause(clauses);
    }

    public Select select(Class<?> type) {
        return new Select(type);
    }

    public Update update(Class<?> type) {
        return new Update(type);
    }
}
