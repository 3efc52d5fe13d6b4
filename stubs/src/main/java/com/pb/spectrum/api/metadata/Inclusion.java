// Stands in for the host platform's Inclusion: whether a lineage transition's nodes are included.
package com.pb.spectrum.api.metadata;

public enum Inclusion {
    Include
}
