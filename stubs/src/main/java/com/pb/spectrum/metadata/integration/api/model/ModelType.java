// Stands in for the metadata integration module's ModelType: the kinds of model.
package com.pb.spectrum.metadata.integration.api.model;

public enum ModelType {
    Physical,
    Logical,
    MappingSimple,
    MappingUnion,
    Discovery
}
