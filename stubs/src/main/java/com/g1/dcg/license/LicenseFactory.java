// Stands in for the licensing library's LicenseFactory: hands out the licence of a module.
package com.g1.dcg.license;

public interface LicenseFactory {

    License newLicense(String module) throws LicenseException;
}
