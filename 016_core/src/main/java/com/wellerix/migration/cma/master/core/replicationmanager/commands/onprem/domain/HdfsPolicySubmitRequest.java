/*
 * HDFS variant of a policy submission, adding no fields of its own.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import lombok.Data;

@Data
public class HdfsPolicySubmitRequest extends PolicySubmitRequest {
}
