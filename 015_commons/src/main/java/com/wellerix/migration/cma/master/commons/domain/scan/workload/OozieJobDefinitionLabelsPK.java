/*
 * Key of a label-version row on an Oozie job definition: label and version, plus the three parts
 * of the job definition's key, each prefixed with oozieJobDefinition.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of OozieJobDefinitionLabels: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieJobDefinitionLabelsPK implements Serializable {
    private Long labelId;
    private Integer labelVersionNo;
    private Long oozieJobDefinitionServerId;
    private String oozieJobDefinitionClusterId;
    private String oozieJobDefinitionHashedPath;
}
