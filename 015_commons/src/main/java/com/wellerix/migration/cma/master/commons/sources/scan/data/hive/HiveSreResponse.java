/*
 * Carries one Hive data result: a column map, a description, a numeric code and the rows.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSre;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class HiveSreResponse {

    private Map<String, String> columnList;
    private String description;
    /**
     * The wildcard type lets a list of any HiveSre subtype be stored here, and callers read its
     * elements as HiveSre.
     */
    private List<? extends HiveSre> data;
    private Long sreCode;
}
