/*
 * Holds one variable definition: a value of any type plus an optional condition expression, read
 * through a custom deserializer and written out with only the value and when properties.
 */
package com.wellerix.migration.cma.master.core.ansible.vars;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonDeserialize(using = VarDefinitionDeserializer.class)
@JsonIncludeProperties({"value", "when"})
public class VarDefinition {

    private Object value;

    @JsonProperty("when")
    private String whenExpr;

}
