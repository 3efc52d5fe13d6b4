/*
 * Answers GET /configuration/glossary/license with an empty 200 response when the business
 * glossary license check passes. If the injected LicenseManager throws LicenseException, it
 * answers 403 with the exception's localized message as plain text.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.glossary.ws;

import com.g1.dcg.license.LicenseException;
import com.g1.dcg.manager.Manager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.license.LicenseManager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST service for business glossary licensing.
 */
@Manager
@Path("/configuration/glossary")
public class GlossaryLicenseService {

    private static final String LICENSE_CODE_BUSINESS_GLOSSARY = "SQG";

    private LicenseManager licenseManager;

    public void setLicenseManager(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @GET
    @Path("/license")
    @Produces(MediaType.TEXT_PLAIN)
    public Response checkLicense() {
        try {
            // The same constant is passed as both the module name and the feature name.
            licenseManager.checkFeature(LICENSE_CODE_BUSINESS_GLOSSARY, LICENSE_CODE_BUSINESS_GLOSSARY);
        }
        catch (LicenseException e) {
            return Response.status(Response.Status.FORBIDDEN).
                    entity(e.getLocalizedMessage()).
                    type(MediaType.TEXT_PLAIN_TYPE).build();
        }

        return Response.ok().build();
    }
}
