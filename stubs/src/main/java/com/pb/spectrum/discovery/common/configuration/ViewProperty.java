// Stands in for the discovery module's ViewProperty: the properties of a discovered view (a view is read like a table).
package com.pb.spectrum.discovery.common.configuration;

public class ViewProperty extends TableProperty {
}
