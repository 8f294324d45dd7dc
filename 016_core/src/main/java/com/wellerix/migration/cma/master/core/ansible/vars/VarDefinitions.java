/*
 * Holds parsed variable definitions: a version list, UI field types by name, and per-service var
 * groups, each with its vars, defaults, UI fields and an optional condition. The no-arg and
 * all-args constructors let Jackson or the builder fill it.
 */
package com.wellerix.migration.cma.master.core.ansible.vars;

import com.wellerix.migration.cma.master.commons.definitions.UIFieldType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class VarDefinitions {
    private List<String> currentVersion;
    private Map<String, UIFieldType> uiFieldTypes;
    @Singular
    private List<ServiceVarDefinition> extraVars;

    @Data
    @AllArgsConstructor
    @Builder
    @NoArgsConstructor
    public static class ServiceVarDefinition {
        private String serviceName;
        /**
         * Each var holds its value (or mapping) and an optional condition of its own.
         */
        @Singular
        private Map<String, VarDefinition> vars;
        @Singular
        @JsonProperty("defaults")
        private Map<String, Object> varDefaults;
        @Singular
        private Map<String, String> uiFields;
        @JsonProperty("when")
        private String whenExpr;
    }
}
