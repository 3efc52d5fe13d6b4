/*
 * Wraps one source column description and derives the name, native type and runtime type from it.
 * Each of these answers null when no source column is set. Only sourceColumnInfo is written to
 * JSON, since the derived getters are marked @JsonIgnore. Equality and hash depend on that one
 * field alone.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;

import java.util.Objects;

/**
 * A source column taken as it is
 */
public class SimpleMetaViewColumn extends MetaViewColumn {

    private BaseViewColumnInfo sourceColumnInfo;

    public BaseViewColumnInfo getSourceColumnInfo() {
        return sourceColumnInfo;
    }

    public void setSourceColumnInfo(BaseViewColumnInfo sourceColumnInfo) {
        this.sourceColumnInfo = sourceColumnInfo;
    }

    /**
     * @return the name of the source column
     */
    @JsonIgnore
    @Override
    public String getName() {
        return sourceColumnInfo == null ? null : sourceColumnInfo.getColumnName();
    }

    @JsonIgnore
    @Override
    public String getNativeType() {
        return sourceColumnInfo == null ? null : sourceColumnInfo.getNativeType();
    }

    @JsonIgnore
    @Override
    public String getRuntimeType() {
        return sourceColumnInfo == null ? null : sourceColumnInfo.getRuntimeType();
    }

    @JsonIgnore
    @Override
    public String getSpectrumType() {
        // Not read from the source column: the spectrum type is null even when sourceColumnInfo is
        // set.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleMetaViewColumn)) {
            return false;
        }
        // Two wrappers of equal source columns are equal, and so are two wrappers with no source
        // column.
        return Objects.equals(sourceColumnInfo, ((SimpleMetaViewColumn) o).sourceColumnInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sourceColumnInfo);
    }
}
