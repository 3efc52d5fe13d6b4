/*
 * Tags each search match by its source: a logical entity or link, a physical entity, or a
 * discovered entity.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.search;

public enum EntityType {
    LogicalEntity,
    LogicalLink,
    PhysicalEntity,
    DiscoveredEntity
}
