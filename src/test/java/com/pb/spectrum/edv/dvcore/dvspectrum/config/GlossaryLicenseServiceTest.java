/*
 * Expects the glossary license check to answer 403 Forbidden with a body that contains SQG.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GlossaryLicenseServiceTest extends HostTestCase {

    @Test
    public void licenceCheckIsRefused() throws Exception {
        Reply reply = get("configuration/glossary/license");
        assertEquals(403, reply.status);
        assertTrue(reply.body, reply.body.contains("SQG"));
    }
}
