/*
 * Describes one column of a physical model table as a mutable bean. It holds its names, its owning
 * table's names and its three type strings. It also holds numeric size details and a
 * system-generated flag. It keeps no reference to a PhysicalModelEntity, only the table names as
 * strings, so whoever builds the column keeps them in step.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.physical;

/**
 * A column of a table of a physical model
 */
public class PhysicalModelEntityColumn {

    /**
     * Model name and source name are stored apart, so the column can be exposed under a name other
     * than the one in its source.
     */
    private String name;
    private String nameInSource;
    private String modelName;
    /**
     * Plain strings, not checked against any table here. A column moved between tables keeps its
     * old names until these are set again.
     */
    private String parentEntityName;
    private String parentEntityNameInSource;
    /**
     * Three separate type strings are kept side by side. None is derived from another, and each is
     * null until set.
     */
    private String nativeType;
    private String runtimeType;
    private String spectrumType;
    /**
     * Integer rather than int, so precision, radix and scale can each be null when not known. A
     * zero is kept as a real value.
     */
    private Integer precision;
    private Integer radix;
    private Integer scale;
    /**
     * A primitive, so it is false unless set.
     */
    private boolean systemGenerated;

    /**
     * No-argument constructor, so an instance can be built empty and then filled by setters.
     */
    public PhysicalModelEntityColumn() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public String getParentEntityNameInSource() {
        return parentEntityNameInSource;
    }

    public void setParentEntityNameInSource(String parentEntityNameInSource) {
        this.parentEntityNameInSource = parentEntityNameInSource;
    }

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

    public boolean isSystemGenerated() {
        return systemGenerated;
    }

    public void setSystemGenerated(boolean systemGenerated) {
        this.systemGenerated = systemGenerated;
    }
}
