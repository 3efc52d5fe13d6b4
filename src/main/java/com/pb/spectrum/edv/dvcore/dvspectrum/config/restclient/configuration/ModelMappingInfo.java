/*
 * Abstract base for the model mapping info sent over REST, carrying the name, mapped model,
 * primary flag and modification time shared by single and union mappings. Jackson writes and reads
 * a type property whose value, SingleModelMapping or ModelMappingUnion, selects the concrete
 * subclass to bind.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = SingleModelMappingInfo.class, name="SingleModelMapping"),
		@JsonSubTypes.Type(value = ModelMappingUnionInfo.class, name="ModelMappingUnion")
})
public abstract class ModelMappingInfo implements Serializable {

    protected String name;
    private Date lastModifiedDateTime;
    // Defaults to false, so a mapping is primary only when the flag is set explicitly.
    private boolean isPrimaryMapping = false;
    private String mappedModelName;

	public ModelMappingInfo(String modelMappingName, String mappedModelName) {
		super();
		this.name = modelMappingName;
		this.mappedModelName = mappedModelName;
	}

	// The no-arg constructor leaves every field at its default, so a deserializer or caller can
	// fill it through the setters.
	public ModelMappingInfo() {

    }

    public String getName() {
        return name;
    }

    public void setName(String mappingName) {
        this.name = mappingName;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public boolean isPrimaryMapping() {
        return isPrimaryMapping;
    }

    public void setPrimaryMapping(boolean primaryMapping) {
        isPrimaryMapping = primaryMapping;
    }

	public void setMappedModelName(String mappedModelName) {
		this.mappedModelName = mappedModelName;
	}

	public String getMappedModelName() {
		return mappedModelName;
	}
}
