package com.wellerix.migration.cma.core.ansible.vars;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A var-definition in the vars-definition file
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonDeserialize(using = VarDefinitionDeserializer.class)
@JsonIncludeProperties({"value", "when"})
public class VarDefinition {

    /**
     * the value of var-definition
     */
    private Object value;

    /**
     * the when expression of var-definition
     */
    @JsonProperty("when")
    private String whenExpr;
}
