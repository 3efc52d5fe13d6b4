/*
 * Describes a computed column by its operands, keyed by name, and by three types stored directly
 * rather than derived. Unlike the wrapping column kinds, these types are set through setters and
 * written to JSON. Only the name is ignored in JSON, and it is always null here.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column computed by a transformation from named operand columns
 */
public class TransformedMetaViewColumn extends MetaViewColumn {

    /**
     * A LinkedHashMap keeps operands in the order they were put, so iteration follows that order.
     * setOperands can replace it with a map whose order differs, or with null.
     */
    private Map<String, MetaViewColumn> operands = new LinkedHashMap<>();

    private String nativeType;

    private String runtimeType;

    private String spectrumType;

    public Map<String, MetaViewColumn> getOperands() {
        return operands;
    }

    public void setOperands(Map<String, MetaViewColumn> operands) {
        this.operands = operands;
    }

    /**
     * @return null: a transformed column is named by the column that renames it
     */
    @JsonIgnore
    @Override
    public String getName() {
        return null;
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
}
