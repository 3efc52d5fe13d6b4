/*
 * Jackson mix-in fields that expose detailMessage as JSON "message" and leave cause out of JSON
 * entirely.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class MetadataExceptionMixin {
    @JsonProperty("message")
    private String detailMessage;

    @JsonIgnore
    private Throwable cause;
}
