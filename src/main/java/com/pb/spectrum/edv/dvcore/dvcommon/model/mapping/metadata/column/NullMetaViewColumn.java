/*
 * Stands for a column with no source by returning null for its name and all three types.
 * @JsonIgnore on each getter keeps these null values out of the JSON written for it.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A column with no source: its values are null
 */
public class NullMetaViewColumn extends MetaViewColumn {

    @JsonIgnore
    @Override
    public String getName() {
        return null;
    }

    @JsonIgnore
    @Override
    public String getNativeType() {
        return null;
    }

    @JsonIgnore
    @Override
    public String getRuntimeType() {
        return null;
    }

    @JsonIgnore
    @Override
    public String getSpectrumType() {
        return null;
    }
}
