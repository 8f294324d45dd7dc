/*
 * Holds query definitions that Jackson reads from the query_definitions property, keeps them in
 * insertion order, and looks one up by name, returning null when absent.
 */
package com.wellerix.utils.hms.util;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public class QueryDefinitions {

    @JsonProperty("query_definitions")
    private Map<String, QueryDefinition> queryDefinitions = new LinkedHashMap<>();

    public QueryDefinition getQueryDefinition(String name) {
        return queryDefinitions.get(name);
    }
}
