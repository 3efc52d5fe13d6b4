package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A column exposed under a name of its own (the logical attribute's name); its values and types are those of
 * the wrapped column
 */
public class RenamedMetaViewColumn extends MetaViewColumn {

    private String name;

    private MetaViewColumn metaviewColumn;

    /**
     * @return the exposed name
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MetaViewColumn getMetaviewColumn() {
        return metaviewColumn;
    }

    public void setMetaviewColumn(MetaViewColumn metaviewColumn) {
        this.metaviewColumn = metaviewColumn;
    }

    @JsonIgnore
    @Override
    public String getNativeType() {
        return metaviewColumn == null ? null : metaviewColumn.getNativeType();
    }

    @JsonIgnore
    @Override
    public String getRuntimeType() {
        return metaviewColumn == null ? null : metaviewColumn.getRuntimeType();
    }

    @JsonIgnore
    @Override
    public String getSpectrumType() {
        return metaviewColumn == null ? null : metaviewColumn.getSpectrumType();
    }
}
