package com.wellerix.utils.hms.util;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named SQL query of the query definitions file.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryDefinition {
    private String description;
    private String statement;
}
