/*
 * HDFS form of RMPolicyView that adds only the source HDFS path. Equality includes the inherited
 * fields, and SuperBuilder lets the builder set them too.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class HdfsRMPolicyView extends RMPolicyView {
    private String sourceHdfsPath;
}
