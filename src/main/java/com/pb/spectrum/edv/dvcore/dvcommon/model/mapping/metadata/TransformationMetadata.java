/*
 * Groups the parts of a select-from-join-where description as a mutable bean: the output columns,
 * the source tables, one join and one filter condition. The list getters return the stored lists
 * themselves, so callers fill them in place.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;

import java.util.ArrayList;
import java.util.List;

/**
 * How a mapping table is read from its sources: the selected columns, the source tables, their join and a filter
 */
public class TransformationMetadata {

    /**
     * Starts as an empty ArrayList so a new instance can be filled through getSelect().add.
     * setSelect replaces it with the caller's own list, which may be null.
     */
    private List<MetaViewColumn> select = new ArrayList<>();

    private List<BaseViewTableInfo> from = new ArrayList<>();

    /**
     * Null until set, as is where: no default join or filter is created, so readers must handle
     * both being absent.
     */
    private JoinBasic join;

    private ComparisonCriteria where;

    public List<MetaViewColumn> getSelect() {
        return select;
    }

    public void setSelect(List<MetaViewColumn> select) {
        this.select = select;
    }

    public List<BaseViewTableInfo> getFrom() {
        return from;
    }

    public void setFrom(List<BaseViewTableInfo> from) {
        this.from = from;
    }

    public JoinBasic getJoin() {
        return join;
    }

    public void setJoin(JoinBasic join) {
        this.join = join;
    }

    public ComparisonCriteria getWhere() {
        return where;
    }

    public void setWhere(ComparisonCriteria where) {
        this.where = where;
    }
}
