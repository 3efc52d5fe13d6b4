// Stands in for the host platform's EntityItemColumnMetadata: a column of a base view table, with its source name and types.
package com.pb.spectrum.api.metadata.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

public class EntityItemColumnMetadata implements EntityItemColumn {

    private String name;
    private String nameInSource;
    private String nativeType;
    private String runtimeType;
    private String spectrumType;
    private Integer precision;
    private Integer radix;
    private Integer scale;

    public EntityItemColumnMetadata() {
    }

    @Override
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setColumnName(String name) {
        this.name = name;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    @Override
    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    @Override
    public String getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(String runtimeType) {
        this.runtimeType = runtimeType;
    }

    @Override
    public String getSpectrumType() {
        return spectrumType;
    }

    public void setSpectrumType(String spectrumType) {
        this.spectrumType = spectrumType;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public Integer getRadix() {
        return radix;
    }

    public void setRadix(Integer radix) {
        this.radix = radix;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }
}
