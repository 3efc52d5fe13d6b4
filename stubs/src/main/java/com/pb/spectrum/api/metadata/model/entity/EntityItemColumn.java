// Stands in for the host platform's EntityItemColumn: a column of a model's table.
package com.pb.spectrum.api.metadata.model.entity;

public interface EntityItemColumn {

    String getName();

    String getNativeType();

    String getRuntimeType();

    String getSpectrumType();
}
