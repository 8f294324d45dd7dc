// Part of the cluster-manager REST API stand-in (stubs/cm-server): maps method and path to handlers.
package com.wellerix.stubs.cmserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Routes are path templates such as "clusters/{cluster}/services"; a segment in braces matches any
 * one path segment and is handed to the handler by name. The first matching route wins.
 */
public class Router {

    private record Route(String method, String[] segments, Function<ApiRequest, ApiResponse> handler) {
    }

    private final List<Route> routes = new ArrayList<>();

    public Router add(String method, String template, Function<ApiRequest, ApiResponse> handler) {
        routes.add(new Route(method, split(template), handler));
        return this;
    }

    /**
     * rawPath is the path below the API root, still percent-encoded.
     */
    public ApiResponse route(String method, String rawPath, Map<String, String> query, String body) {
        String[] segments = split(rawPath);
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> variables = match(route.segments(), segments);
            if (variables == null) {
                continue;
            }
            pathKnown = true;
            if (route.method().equals(method)) {
                return route.handler().apply(new ApiRequest(method, variables, query, body));
            }
        }
        return pathKnown ? new ApiResponse(405, new ApiResponse.ApiError("Method " + method + " not allowed"))
                : ApiResponse.notFound("No resource at " + rawPath);
    }

    private Map<String, String> match(String[] template, String[] segments) {
        if (template.length != segments.length) {
            return null;
        }
        Map<String, String> variables = new HashMap<>();
        for (int i = 0; i < template.length; i++) {
            if (template[i].startsWith("{") && template[i].endsWith("}")) {
                variables.put(template[i].substring(1, template[i].length() - 1), decode(segments[i]));
            } else if (!template[i].equals(segments[i])) {
                return null;
            }
        }
        return variables;
    }

    static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String[] split(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }
}
