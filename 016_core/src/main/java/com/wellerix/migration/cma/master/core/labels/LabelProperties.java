package com.wellerix.migration.cma.master.core.labels;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Default and unassigned label names and colors, bound from {@code cma.labels}.
 */
@ConfigurationProperties("cma.labels")
public record LabelProperties(String defaultName, String defaultColor, String unassignedName,
                              String unassignedColor) {
}
