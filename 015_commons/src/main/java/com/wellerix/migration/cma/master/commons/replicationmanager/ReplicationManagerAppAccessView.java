/*
 * Carries the replication manager app's URL and login credentials, together with the keys of
 * managed clusters to register; Lombok generates the accessors, both constructors and a builder.
 */
package com.wellerix.migration.cma.master.commons.replicationmanager;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ReplicationManagerAppAccessView {
    private String appUrl;
    private String username;
    private String password;
    private List<ManagedClusterPK> managedClusterPKsToRegister;
}
