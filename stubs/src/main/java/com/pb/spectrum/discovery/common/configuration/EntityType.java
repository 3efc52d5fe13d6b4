// Stands in for the discovery module's entity type: what kind of thing a discovered entity is.
package com.pb.spectrum.discovery.common.configuration;

public enum EntityType {
    TABLE,
    VIEW,
    COLUMN
}
