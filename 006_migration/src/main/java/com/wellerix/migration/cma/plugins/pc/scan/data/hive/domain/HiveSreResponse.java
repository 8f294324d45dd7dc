/*
 * Carries one sre code's column labels, description and result rows; data accepts a list of any
 * HiveSre subtype.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class HiveSreResponse {
    private Map<String, String> columnList;
    private String description;
    private List<? extends HiveSre> data;
    private Long sreCode;
}
