package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

/**
 * A column of a mapping table. The JSON type id is the "columnType" property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "columnType")
@JsonSubTypes({@JsonSubTypes.Type(value = SimpleMetaViewColumn.class, name = "simple"),
        @JsonSubTypes.Type(value = RenamedMetaViewColumn.class, name = "renamed"),
        @JsonSubTypes.Type(value = NullMetaViewColumn.class, name = "null"),
        @JsonSubTypes.Type(value = TransformedMetaViewColumn.class, name = "transformed")})
public abstract class MetaViewColumn implements EntityItemColumn {
}
