/*
 * Checks a license feature by asking the injected factory for a License for the module and calling
 * its feature check; any LicenseException from either step propagates to the caller.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.license;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.g1.dcg.license.LicenseFactory;

public class LicenseManagerImpl implements LicenseManager {

    private LicenseFactory licenseFactory;

    public void setLicenseFactory(LicenseFactory licenseFactory) {
        this.licenseFactory = licenseFactory;
    }

    @Override
    public void checkFeature(String module, String feature) throws LicenseException {
        License license = licenseFactory.newLicense(module);
        license.checkFeature(feature);
    }
}
