// Stands in for the host platform's Select statement: the entities of a type, filtered and ordered.
package com.pb.spectrum.api.persistence.query;

public class Select {

    private final Class<?> type;
    private Clause where;
    private String orderBy;
    private boolean ascending = true;

    public Select(Class<?> type) {
        this.type = type;
    }

    public Select where(Clause clause) {
        this.where = clause;
        return this;
    }

    public Select orderBy(String field, boolean ascending) {
        this.orderBy = field;
        this.ascending = ascending;
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    /** The clause, or null for every entity of the type. */
    public Clause getWhere() {
        return where;
    }

    /** The field to sort by, or null. */
    public String getOrderBy() {
        return orderBy;
    }

    public boolean isAscending() {
        return ascending;
    }
}
