/*
 * Lists the resource kinds, each paired with a short text label that getDetail returns;
 * ModelMappingUnion's label is "union".
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport;

public enum ResourceType {

    PhysicalModel("physicalModel"), LogicalModel("logicalModel"), Mapping("mapping"), ModelStore( "modelStore" ),
    ModelMappingUnion("union");

    private String detail;

    ResourceType(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
