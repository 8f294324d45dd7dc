/*
 * Request data for registering named clusters; Lombok @Data supplies accessors, equals, hashCode
 * and toString.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import java.util.List;

import lombok.Data;

@Data
public class RegisterClustersRequest {

    private String cmUrl;
    private String user;
    private String password;
    private String dcName;
    private List<String> clusterNames;
}
