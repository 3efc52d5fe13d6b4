package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

/**
 * The cache settings of a metaview configuration
 */
public class MetaViewCacheConfiguration {
}
