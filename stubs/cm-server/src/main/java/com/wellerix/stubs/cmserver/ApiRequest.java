// Part of the cluster-manager REST API stand-in (stubs/cm-server): one parsed HTTP request.
package com.wellerix.stubs.cmserver;

import java.util.Map;

/**
 * pathVariables hold the {name} parts of the matched route, decoded.
 */
public record ApiRequest(String method, Map<String, String> pathVariables, Map<String, String> query, String body) {

    public String path(String name) {
        return pathVariables.get(name);
    }

    public String query(String name, String defaultValue) {
        return query.getOrDefault(name, defaultValue);
    }
}
