/*
 * Holds a loaded Hive SRE result: a column map, a description, the HiveSre rows and an SRE code,
 * built through Lombok's builder.
 */
package com.wellerix.migration.cma.commons.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSre;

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
