// Stands in for the discovery module's ColumnProperty: the types, size and source table of a discovered column.
package com.pb.spectrum.discovery.common.configuration;

import java.util.ArrayList;
import java.util.List;

public class ColumnProperty extends EntityProperties {

    private String nativeType;
    private String runtimeType;
    private String spectrumDataType;
    private Integer precision;
    private Integer scale;
    private Integer radix;
    private String sourceTableName;
    private List<SemanticType> semanticType = new ArrayList<>();

    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    public String getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(String runtimeType) {
        this.runtimeType = runtimeType;
    }

    public String getSpectrumDataType() {
        return spectrumDataType;
    }

    public void setSpectrumDataType(String spectrumDataType) {
        this.spectrumDataType = spectrumDataType;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public Integer getRadix() {
        return radix;
    }

    public void setRadix(Integer radix) {
        this.radix = radix;
    }

    public String getSourceTableName() {
        return sourceTableName;
    }

    public void setSourceTableName(String sourceTableName) {
        this.sourceTableName = sourceTableName;
    }

    public List<SemanticType> getSemanticType() {
        return semanticType;
    }

    public void setSemanticType(List<SemanticType> semanticType) {
        this.semanticType = semanticType;
    }
}
