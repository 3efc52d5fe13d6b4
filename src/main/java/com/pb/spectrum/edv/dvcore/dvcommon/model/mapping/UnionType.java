package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

/**
 * How the rows of the mappings of a union are combined: without duplicates, or all of them
 */
public enum UnionType {
    UNION,
    UNION_ALL
}
