// Stands in for the licensing library's License: the licence of one module, asked feature by feature.
package com.g1.dcg.license;

public interface License {

    void checkFeature(String feature) throws LicenseException;
}
