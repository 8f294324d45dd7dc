package com.wellerix.migration.cma.extensions.spi;

import java.util.Map;
import java.util.function.Function;

/**
 * Describes an MCP (Model Context Protocol) tool contributed by an extension
 * through {@link CmaMasterExtension#getMcpToolDefinitions()}.
 *
 * @param name        unique tool name
 * @param description human-readable description shown in tool listings
 * @param inputSchema JSON Schema describing the tool's parameters
 * @param executor    function that receives the input arguments and returns the result as a string
 */
public record McpToolDefinition(
        String name,
        String description,
        Map<String, Object> inputSchema,
        Function<Map<String, Object>, String> executor
) {
}
