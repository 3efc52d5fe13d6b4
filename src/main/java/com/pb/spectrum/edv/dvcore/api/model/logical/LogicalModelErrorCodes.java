/*
 * Pairs each logical-model error code with a message template; five of the six templates take one
 * %s for the model name, while the create-permission message takes none.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * Error codes of the logical models
 */
public enum LogicalModelErrorCodes {

    SDF_CFG_LM_NOT_FOUND("Logical model: %s not found"),
    SDF_CFG_LM_ALREADY_EXISTS("Logical model: %s already exists"),
    SDF_CFG_LM_ACCESS_DENIED_CREATE("The user does not have the permission to create a Logical Model"),
    SDF_CFG_LM_ACCESS_DENIED_READ("The user does not have the permission to read the Logical Model: %s"),
    SDF_CFG_LM_ACCESS_DENIED_WRITE("The user does not have the permission to update the Logical Model: %s"),
    SDF_CFG_LM_ACCESS_DENIED_DELETE("The user does not have the permission to delete the Logical Model: %s");

    private String detail;

    LogicalModelErrorCodes(String detail) {
        this.detail = detail;
    }

    /**
     * Returns the raw template, to be filled with String.format: the not-found detail with "Sales"
     * gives "Logical model: Sales not found".
     */
    public String getDetail() {
        return detail;
    }
}
