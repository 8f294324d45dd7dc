/*
 * Tells Jackson to write CmaPolicy with its class name and its fields, and to read it back through
 * a three-argument constructor.
 */
package com.wellerix.migration.cma.authorization.server.federation.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Jackson mixin for {@link CmaPolicy}, with the class name for the security allowlist.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CmaPolicyMixin {

    /**
     * Never called. Its types and order must match CmaPolicy's all-arguments constructor, so
     * adding a field to CmaPolicy needs a matching parameter here.
     */
    @JsonCreator
    CmaPolicyMixin(@JsonProperty("name") String name,
                   @JsonProperty("resource") String resource,
                   @JsonProperty("scopes") List<String> scopes) {
    }
}
