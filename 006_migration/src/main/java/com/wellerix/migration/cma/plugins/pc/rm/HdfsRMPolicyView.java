/*
 * Read model that adds the HDFS source path to RMPolicyView, with Lombok builders, constructors
 * and equality that includes the parent's fields.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class HdfsRMPolicyView extends RMPolicyView {

    // HDFS
    private String sourceHdfsPath;
}
