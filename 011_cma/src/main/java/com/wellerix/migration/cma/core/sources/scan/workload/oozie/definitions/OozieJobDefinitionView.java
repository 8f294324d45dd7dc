/*
 * Mutable data holder with a builder, returned to callers in place of the job definition entity.
 * Its field clusterId holds the entity's source cluster id.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.commons.domain.label.Label;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class OozieJobDefinitionView {

    private Long sourceServerId;
    private String clusterId;
    private String path;
    private String type;
    private String name;
    private Integer runs;
    private String users;
    private String config;
    private String definition;
    private List<Label> labels;
}
