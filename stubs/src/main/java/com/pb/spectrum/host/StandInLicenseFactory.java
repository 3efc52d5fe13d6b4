// Stands in for the licensing library's LicenseFactory: a licence server that is never reachable, so every feature check fails.
package com.pb.spectrum.host;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.g1.dcg.license.LicenseFactory;

public class StandInLicenseFactory implements LicenseFactory {

    @Override
    public License newLicense(String module) {
        return feature -> {
            throw new LicenseException(String.format("Licence server unavailable: module %s, feature %s is not licensed", module, feature));
        };
    }
}
