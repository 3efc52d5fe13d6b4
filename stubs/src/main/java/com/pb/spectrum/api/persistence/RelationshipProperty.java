// Stands in for the host platform's RelationshipProperty: a value carried by a relationship (none are given here).
package com.pb.spectrum.api.persistence;

public class RelationshipProperty {
}
