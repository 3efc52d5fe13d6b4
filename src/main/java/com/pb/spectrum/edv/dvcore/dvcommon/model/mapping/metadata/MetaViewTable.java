package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

/**
 * A table of a metaview configuration
 */
public class MetaViewTable {
}
