// Stands in for the host platform's EntityItem: a table of a model.
package com.pb.spectrum.api.metadata.model.entity;

public interface EntityItem {
}
