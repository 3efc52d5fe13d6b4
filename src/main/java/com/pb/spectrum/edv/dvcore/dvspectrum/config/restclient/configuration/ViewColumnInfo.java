/*
 * Read-only snapshot of one view column's name and its native, runtime and spectrum type strings,
 * taken from column metadata at construction.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

public class ViewColumnInfo implements EntityItemColumn {

    private String name;
    private String nativeType;
    private String runtimeType;
    private String spectrumType;

    /**
     * Every value is copied once here and there are no setters, so later changes to the source
     * metadata are not reflected.
     */
    public ViewColumnInfo(EntityItemColumnMetadata viewColumn) {
        this.name = viewColumn.getName();
        this.nativeType = viewColumn.getNativeType();
        this.runtimeType = viewColumn.getRuntimeType();
        this.spectrumType = viewColumn.getSpectrumType();
    }

    @Override
    public String getName() {
        return name;
    }

    public String getNativeType() {
        return nativeType;
    }

    public String getRuntimeType() {
        return runtimeType;
    }

    public String getSpectrumType() {
        return spectrumType;
    }
}
