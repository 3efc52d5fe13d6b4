package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport;

/**
 * The outcome of an import or export of a resource: its type (OK, WARNING, ERROR) and a message
 */
public class ResourceImportExportResponse {

    private ResponseType responseType = ResponseType.OK;
    private String message;

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
