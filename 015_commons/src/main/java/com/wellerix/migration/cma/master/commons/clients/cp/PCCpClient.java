package com.wellerix.migration.cma.master.commons.clients.cp;

import com.wellerix.cdp.environments.api.EnvironmentsClientBuilder;
import com.wellerix.cdp.environments.model.ClassicCluster;
import com.wellerix.cdp.environments.model.ListClassicClustersRequest;
import com.wellerix.cdp.iam.api.IamClientBuilder;
import com.wellerix.cdp.iam.model.GetUserRequest;
import com.wellerix.cdp.opdb.api.OpdbClientBuilder;
import com.wellerix.cdp.opdb.model.DescribeDatabaseRequest;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.cp.model.CpClassicCluster;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * The Control Plane client of the public-cloud (PC) plugin: the lookups of DefaultCpClient plus
 * the classic clusters registered in the Control Plane, the caller's workload user and the
 * storage location of an operational database.
 */
@Component
public class PCCpClient extends DefaultCpClient {

    private List<ClassicCluster> getClassicClusters(BasicAuthRestServer restServer, String ip) {
        ListClassicClustersRequest request = new ListClassicClustersRequest();
        request.setAddress(ip);
        List<ClassicCluster> classicClusters = build(EnvironmentsClientBuilder.defaultBuilder(), restServer)
                .listClassicClusters(request).getClassicClusters();
        return classicClusters == null ? List.of() : classicClusters;
    }

    /**
     * The datacenters in which a classic cluster with the given cluster manager address is
     * registered; several mean the address is ambiguous.
     */
    public List<String> getClassicClusterDatacenters(BasicAuthRestServer restServer, String ip) {
        return getClassicClusters(restServer, ip).stream()
                .map(ClassicCluster::getDatacenter)
                .filter(Objects::nonNull)
                .distinct()
                .toList();
    }

    /**
     * The classic cluster registered with the given address in the given datacenter.
     */
    public CpClassicCluster getCPClassicCluster(BasicAuthRestServer restServer, String ip, String datacenter) {
        return getClassicClusters(restServer, ip).stream()
                .filter(classicCluster -> Objects.equals(datacenter, classicCluster.getDatacenter()))
                .findFirst()
                .map(classicCluster -> CpClassicCluster.builder()
                        .name(classicCluster.getName())
                        .crn(classicCluster.getCrn())
                        .datacenter(classicCluster.getDatacenter())
                        .build())
                .orElseThrow(() -> new NotFoundException(
                        "No classic cluster registered with address %s in datacenter %s".formatted(ip, datacenter)));
    }

    /**
     * The workload user name of the user that owns the server's access key.
     */
    public String getWorkloadUser(BasicAuthRestServer restServer) {
        return build(IamClientBuilder.defaultBuilder(), restServer).getUser(new GetUserRequest()).getUser()
                .getWorkloadUsername();
    }

    /**
     * The storage location of the operational database with the given name.
     */
    public String getCodCloudStorageLocation(BasicAuthRestServer restServer, String databaseName) {
        DescribeDatabaseRequest request = new DescribeDatabaseRequest();
        request.setDatabaseName(databaseName);
        return build(OpdbClientBuilder.defaultBuilder(), restServer).describeDatabase(request).getDatabaseDetails()
                .getStorageLocation();
    }
}
