/*
 * Groups the data virtualization error catalogue into nested enums, one per area: metaviews, data
 * sources, baseviews, API lookups, models, model stores and their runtime deployment, resource
 * import and export, physical models and model mappings. Each constant binds a fixed message
 * template in its constructor and returns it unchanged through getDetail, so the enums hold no
 * state beyond that string. Templates use %s placeholders in String.format style, which are filled
 * by position. Identical texts such as "Unknown error" or "Access Denied" appear in several enums,
 * so only the constant, not its text, tells them apart.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

/**
 * List error codes for DV metadata
 */
public class DVSpectrumErrorCodes {

    /**
     * Templates for metaview operations. Each constant with a %s takes one argument, placed after
     * "Metaview:". SDF_CFG_MV_005, 007, 012, 015, 016 and 017 have no placeholder and read the
     * same whatever is passed.
     */
    public enum MetaView {

        /**
         * Example: formatting this template with "Sales" through String.format gives "Unable to
         * create Metaview: Sales". Formatting it with no argument throws
         * MissingFormatArgumentException.
         */
        SDF_CFG_MV_001("Unable to create Metaview: %s"),
        SDF_CFG_MV_002("Unable to modify Metaview: %s"),
        SDF_CFG_MV_003("Unable to delete Metaview: %s"),
        SDF_CFG_MV_004("Unable to retrieve Metaview: %s"),
        SDF_CFG_MV_005("Unable to list all Metaviews"),
        SDF_CFG_MV_006("Unable to retrieve related Metaviews for the Metaview: %s"),
        SDF_CFG_MV_007("Unable to list all Metaview names"),
        SDF_CFG_MV_008("Unable to find Metaview: %s"),
        SDF_CFG_MV_009("Metaview: %s already exists"),
        SDF_CFG_MV_010("Metaview: %s does not exist"),
        SDF_CFG_MV_011("Unable to find Model Store related to the Metaview: %s"),
        SDF_CFG_MV_012("Unable to find transformation operation by category"),
        SDF_CFG_MV_013("Unable to find Baseviews related to the Metaview: %s"),
        SDF_CFG_MV_014("Unable to upsert Metaview: %s"),
        SDF_CFG_MV_015("Unknown error"),
        SDF_CFG_MV_016("Access Denied"),
        SDF_CFG_MV_017("Unable to create controlled entity");

        /**
         * Raw template, assigned once per constant when the enum initializes; nothing in this
         * class formats or changes it afterwards.
         */
        private String detail;

        /**
         * Enum constructors are implicitly private, so the constant list above is the only source
         * of MetaView instances and their templates.
         */
        MetaView ( String detail) {
            this.detail = detail;
        }

        /**
         * Returns the unformatted template with its placeholders, so a caller who wants the name
         * in the text has to format it.
         */
        public String getDetail() {
            return detail;
        }
    }

    /**
     * Data source templates. SDF_CFG_DS_001 and SDF_CFG_DS_002 take two arguments in order, name
     * then type, while the rest take at most one.
     */
    public enum DataSource {

        /**
         * Example: "orders" and "db" give "DataSource: orders of type: db does not exists". With
         * only one argument the second %s has nothing to fill and String.format throws.
         */
        SDF_CFG_DS_001("DataSource: %s of type: %s does not exists"),
        SDF_CFG_DS_002("DataSource: %s of type : %s  already exists"),
        SDF_CFG_DS_003("Unable to list Data Source names of type: %s"),
        SDF_CFG_DS_004("Unable to find related Baseviews for Datasource: %s"),
        SDF_CFG_DS_005("Unable to retrieve configuration as JSON"),
        SDF_CFG_DS_006("Unable to retrieve information for all Datasource"),
        SDF_CFG_DS_007("Unable to add Datasource"),
        SDF_CFG_DS_008("The Datasource name: %s does not match the Datasource name in the configuration"),
        SDF_CFG_DS_009("Unable to modify the Datasource"),
        SDF_CFG_DS_010("Unable to delete Datasource: %s"),
        SDF_CFG_DS_011("Unable to retrieve Datasource information: %s"),
        SDF_CFG_DS_012("Unable to retrieve schema for Datasource: %s"),
        SDF_CFG_DS_013("Unable to ping Datasource"),
        SDF_CFG_DS_014("Unable to retrieve list of Pluggable Datasources"),
        SDF_CFG_DS_015("Unable to retrieve type and display name mapping"),
        SDF_CFG_DS_016("Unable to retrieve preview for the Datasource."),
        SDF_CFG_DS_017("Unable to upsert the Datasource"),
        SDF_CFG_DS_018("Unable to list Data Source names "),
        SDF_CFG_DS_019("Unable to find Datasource: %s"),
        /**
         * These four are DataSource constants. Because enum constants are scoped to their enum,
         * they do not clash with BaseView.SDF_CFG_BV_020 and its neighbours, and code must qualify
         * them as DataSource.SDF_CFG_BV_020 and so on.
         */
        SDF_CFG_BV_020("Unable to get Datasource configuration"),
        SDF_CFG_BV_021("Unable to upsert Datasource"),
        SDF_CFG_BV_022("Unknown Error"),
        SDF_CFG_BV_023("Access Denied");

        private String detail;

        DataSource ( String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Baseview templates. Each constant with a %s takes one argument; in SDF_CFG_BV_015 it is
     * inserted before the "-bad configuration" suffix.
     */
    public enum BaseView {

        SDF_CFG_BV_001("Unable to add Baseview"),
        SDF_CFG_BV_002("The Baseview name: %s does not match the Baseview name in the configuration"),
        SDF_CFG_BV_003("Unable to modify Baseview"),
        SDF_CFG_BV_004("Unable to delete Baseview: %s"),
        SDF_CFG_BV_005("Unable to retrieve Baseview : %s"),
        SDF_CFG_BV_006("Unable to retrieve Baseview Information list"),
        SDF_CFG_BV_007("Unable to retrieve list of Baseview names"),
        SDF_CFG_BV_008("Unable to retrieve Baseview Information list by type: %s"),
        SDF_CFG_BV_009("Unable to retrieve list of Baseview names by type: %s"),
        SDF_CFG_BV_010("Baseview: %s does not exists"),
        SDF_CFG_BV_011("Unable to find Model Stores that contain the Baseview: %s"),
        SDF_CFG_BV_012("Unable to find Metaviews that use the Baseview: %s"),
        SDF_CFG_BV_013("Unable to get Baseview configuration"),
        SDF_CFG_BV_014("Unable to find Baseview: %s"),
        SDF_CFG_BV_015("Unable to add Baseview: %s -bad configuration"),
        SDF_CFG_BV_016("Baseview: %s already exists"),
        SDF_CFG_BV_017("Unable to upsert Baseview: %s"),
        SDF_CFG_BV_018("Unknown error"),
        SDF_CFG_BV_019("Access Denied"),
        SDF_CFG_BV_020("Unable to create controlled entity");

        private String detail;

        BaseView ( String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Templates for lookups through the API layer. All but SDF_CFG_API_005 take exactly one
     * argument.
     */
    public enum Api {
        SDF_CFG_API_001("Unable to retrieve View: %s"),
        SDF_CFG_API_002("Unable to retrieve Datasource : %s"),
        SDF_CFG_API_003("Unable to retrieve Model Store: %s"),
        SDF_CFG_API_004("Source type does not exist: %s"),
        SDF_CFG_API_005("Unable to retrieve Model Store list"),
        /**
         * The last two constants drop the numbered naming, and both place the logical model name
         * in the text.
         */
        SDF_CFG_API_SELECTED_MAPPING_DOES_NOT_EXIST("The selected mapping for the logical model: %s does not exist"),
        SDF_CFG_API_NO_MAPPING_EXISTS("There are no mappings for the logical model: %s");

        private String detail;

        Api ( String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Duplicate-name templates for logical and physical models. The single argument is the name
     * that already exists, shown inside single quotes.
     */
    public enum ModelErrorCodes {
        SDF_CFG_MODEL_001("A Logical model named '%s' already exists. Two models of the same name cannot be created"),
        SDF_CFG_MODEL_002("A Physical model named '%s' already exists. Two models of the same name cannot be created.");

        private String detail;

        ModelErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Model store configuration templates. Only SDF_CFG_VDS_ADD_ERROR_NO_LM, _NO_VIEW and _NO_PM
     * take two arguments, the store name first and the missing model second; the rest take one or
     * none.
     */
    public enum ModelStoreErrorCodes {

        SDF_CFG_VDS_LIST_ERROR("Unable to list Model Store"),
        SDF_CFG_VDS_ADD_ERROR("Unable to add Model Store: %s"),
        SDF_CFG_VDS_NOT_SIMPLE("Model Store: %s is not of simple type"),
        SDF_CFG_VDS_NOT_FOUND("Unable to retrieve Model Store: %s"),
        SDF_CFG_VDS_MODIFY_ERROR("Unable to modify Model Store: %s"),
        SDF_CFG_VDS_DELETE_ERROR("Unable to delete Model Store: %s"),
        SDF_CFG_VDS_RETRIEVE_ERROR("Invalid Model Store configuration. View(s) defined in the Model Store could not be retrieved."),
        /**
         * Example: "Retail" and "Customer" give "Cannot add Model Store: Retail since Logical
         * Model: Customer does not exists". Swapping the arguments swaps the names in the text.
         */
        SDF_CFG_VDS_ADD_ERROR_NO_LM("Cannot add Model Store: %s since Logical Model: %s does not exists"),
        SDF_CFG_VDS_ADD_ERROR_NO_VIEW("Cannot add Model Store: %s since Model: %s does not exists"),
        SDF_CFG_VDS_ADD_ERROR_NO_PM("Cannot add Model Store: %s since Physical Model: %s does not exists"),
        SDF_CFG_VDS_INVALID_NAME("The following name is invalid for a Model Store: %s"),
        SDF_CFG_VDS_EMPTY_ERROR("Cannot create an empty Model Store"),
        SDF_CFG_VDS_BAD_CFG("Invalid Model Store Configuration"),
        SDF_CFG_VDS_NOT_EXISTS("Model Store: %s does not exists"),
        SDF_CFG_VDS_ALREADY_EXISTS("Model Store: %s already exists"),
        SDF_CFG_VDS_UPSERT_ERROR("Unable to upsert Model Store: %s"),
        SDF_CFG_VDS_UNKNOWN_ERROR("Unknown error"),
        SDF_CFG_VDS_ACCESS_DENIED("Access Denied"),
        SDF_CFG_VDS_CANNOT_DELETE_DEPLOYED("Cannot delete Model Store: %s since its deployed"),
        SDF_CFG_VDS_CANNOT_MODIFY_DEPLOYED("Cannot modify Model Store: %s since its deployed"),
        SDF_CFG_VDS_CONTROLLED_ENTITY_ERROR("Unable to create controlled entity");

        private String detail;

        ModelStoreErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Runtime deployment templates, kept apart from the SDF_CFG model store set. Each takes no
     * argument or one: a model store name, except in SDF_RUN_VDS_REFRESH_ERROR, which takes a
     * type, and SDF_RUN_VDS_NO_PHYSICAL_MODEL, which takes a logical model name.
     */
    public enum ModelStoreRuntimeErrorCodes {

        SDF_RUN_VDS_DEPLOY_ERROR("Unable to deploy Model Store: %s"),
        SDF_RUN_VDS_ALREADY_DEPLOYED("Can not deploy Model Store: %s as it is already deployed"),
        SDF_RUN_VDS_UNDEPLOY_ERROR("Unable to undeploy Model Store: %s"),
        SDF_RUN_VDS_BAD_CFG("Invalid Model Store configuration"),
        SDF_RUN_VDS_LIST_ERROR("Unable to retrieve list of deployed Model Stores"),
        SDF_RUN_VDS_DEPLOYMENT_STATUS_ERROR("Unable to retrieve deployment status for: %s"),
        SDF_RUN_VDS_DEPLOYMENT_STATUS_ALL_ERROR("Unable to retrieve deployment status for all Model Stores"),
        SDF_RUN_VDS_NOT_DEPLOYED("Model Store: %s is not deployed"),
        SDF_RUN_VDS_PING_ERROR("Unable to ping Model Store: %s"),
        SDF_RUN_VDS_PREVIEW_ERROR("Unable to preview Model Store: %s"),
        SDF_RUN_VDS_DEPLOY_ALL_ERROR("Unable to deploy all Model Stores"),
        SDF_RUN_VDS_UNDEPLOY_ALL_ERRORS("Unable to undeploy Model Stores"),
        SDF_RUN_VDS_UNDEPLOY_DEPLOYED_ERROR("Can not undeploy Model Store: %s since it is already undeployed"),
        SDF_RUN_VDS_REFRESH_ERROR("Can not refresh Model Store of type: %s"),
        SDF_RUN_VDS_NO_PHYSICAL_MODEL("Unable to deploy Model Store. There are no physical models mapped to logical model: %s in the selected mapping configuration.");


        private String detail;

        ModelStoreRuntimeErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Import and export templates. Four take two arguments, resource name then resource type.
     * SDF_CFG_RESIO_INVALID_RESOURCE_TYPE takes only the type, and SDF_CFG_RESIO_UNKNOWN_TYPE
     * takes none.
     */
    public enum ResourceImportExportErrorCodes {
        SDF_CFG_RESIO_IMP_ERROR("Unable to import resource: %s of type: %s"),
        SDF_CFG_RESIO_EXP_ERROR("Unable to export resource: %s of type: %s"),
        SDF_CFG_RESIO_UNKNOWN_TYPE("Unknown resource type"),
        SDF_CFG_RESIO_ALREADY_EXISTS("Unable to import as %s of type %s already exist"),
        SDF_CFG_RESIO_INVALID_RESOURCE_TYPE("Resource type: %s is invalid,unable to import"),
        SDF_CFG_RESIO_NO_DEPENDENCY_FOUND("No dependency found for the resource: %s of type: %s, unable to import");

        private String detail;

        ResourceImportExportErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }

    }

    /**
     * Physical model templates. SDF_CFG_PM_ALREADY_EXISTS and SDF_CFG_PM_ACCESS_DENIED_CREATE omit
     * the name; the others take it as their one argument.
     */
    public enum PhysicalModelErrorCodes {

        SDF_CFG_PM_NOT_FOUND("Physical Model with Name: %s does not exist"),
        SDF_CFG_PM_ALREADY_EXISTS("Physical Model with the given name already exists"),
        SDF_CFG_PM_ACCESS_DENIED_CREATE("The user does not have the permission to create a Physical Model"),
        SDF_CFG_PM_ACCESS_DENIED_DELETE("The user does not have the permission to delete the Physical Model: %s"),
        SDF_CFG_PM_ACCESS_DENIED_WRITE("The user does not have the permission to update the Physical Model: %s"),
        SDF_CFG_PM_ACCESS_DENIED_READ("The user does not have the permission to read the Physical Model: %s"),
        SDF_CFG_PM_BAD_CFG("Unable to add Physical Model: %s -bad configuration"),
        SDF_CFG_PM_CFG_ERR("The Physical Model name: %s does not match the name in the configuration");

        private String detail;

        PhysicalModelErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }

    }

    /**
     * Model mapping templates that largely mirror the physical model set, except that the
     * already-exists text here does carry the name. SDF_CFG_MM_ENTITY_FETCH_FAILURE and
     * SDF_CFG_MM_PREVIEW_FAILURE take no argument.
     */
    public enum ModelMappingErrorCodes {

        SDF_CFG_MM_NOT_FOUND("Model Mapping with Name: %s does not exist"),
        SDF_CFG_MM_ALREADY_EXISTS("Model Mapping: %s already exists"),
        SDF_CFG_MM_ACCESS_DENIED_CREATE("The user does not have the permission to create a Model Mapping"),
        SDF_CFG_MM_ACCESS_DENIED_DELETE("The user does not have the permission to delete the Model Mapping: %s"),
        SDF_CFG_MM_ACCESS_DENIED_WRITE("The user does not have the permission to update the Model Mapping: %s"),
        SDF_CFG_MM_ACCESS_DENIED_READ("The user does not have the permission to read the Model Mapping: %s"),
        /**
         * Takes two arguments, permission first and mapping name second. Example: "write" and "M1"
         * give "The user does not have the write permission on the Model Mapping: M1".
         */
        SDF_CFG_MM_ACCESS_DENIED("The user does not have the %s permission on the Model Mapping: %s"),
        SDF_CFG_MM_ENTITY_FETCH_FAILURE("Unable to fetch metadata for the requested entity"),
        SDF_CFG_MM_PREVIEW_FAILURE("Error fetching preview data for the selected mapping configuration");

        private String detail;

        ModelMappingErrorCodes(String detail) {
            this.detail = detail;
        }

        /**
         * Same contract as the other getDetail methods: the template comes back with any %s still
         * in place.
         */
        public String getDetail() {
            return detail;
        }
    }
}
