package com.pb.spectrum.edv.dvcore.dvspectrum.config.license;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

/**
 * Service interface for performing license verification on the runtime node.
 */
@RemoteManager(
        beanName = "Metadata.LicenseManager",
        nodeType = NodeFilter.Runtime,
        destinationType = MessageType.PointToPoint,
        async = false
)
public interface LicenseManager {

    /**
     * Check if specified feature exists in the given license module.
     *
     * @param licenseModuleName the license module name.
     * @param featureName the feature name.
     * @throws LicenseException if the license check fails.
     */
    void checkFeature(String licenseModuleName, String featureName) throws LicenseException;
}
