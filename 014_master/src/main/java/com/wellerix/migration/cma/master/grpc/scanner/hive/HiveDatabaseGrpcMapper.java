package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;

import java.util.List;

/**
 * Maps gRPC protobuf messages to domain objects for Hive databases.
 * Handles conversion from agent-side scanned data to master-side domain models.
 */
public class HiveDatabaseGrpcMapper {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private HiveDatabaseGrpcMapper() {
    }

    /**
     * Converts a gRPC HiveDatabase protobuf message to a domain HiveDatabase object.
     * 
     * @param protoDatabase The protobuf message from the agent
     * @return Domain HiveDatabase object
     */
    public static HiveDatabase toHiveDatabase(ManagedClusterId managedClusterId,
                                              com.wellerix.migration.cma.master_agent.v1.HiveDatabase protoDatabase) {
        // The cluster key comes only from the request's server and cluster ids, so every database
        // mapped for one request gets the same cluster.
        var clusterId = ClusterPK.builder()
                .serverId(managedClusterId.getServerId())
                .clusterId(managedClusterId.getClusterId())
                .build();
        // Protobuf string getters return "" for unset fields, never null, so missing values arrive
        // as empty strings. The id is not set here and stays unset until the record is saved.
        return HiveDatabase.builder()
                .name(protoDatabase.getName())
                .locationUri(protoDatabase.getLocationUri())
                .owner(protoDatabase.getOwner())
                .ownerType(protoDatabase.getOwnerType())
                .clusterId(clusterId)
                .build();
    }

    /**
     * Converts a list of protobuf HiveDatabase messages to domain HiveDatabase objects.
     * 
     * @param hiveDatabases List of protobuf messages
     * @return List of domain objects
     */
    public static List<HiveDatabase> toHiveDatabases(ManagedClusterId managedClusterId,
                                                     List<com.wellerix.migration.cma.master_agent.v1.HiveDatabase> hiveDatabases) {
        // Keeps input order. An empty list gives an empty list, and the result of toList cannot be
        // modified.
        return hiveDatabases.stream()
                .map(protoDatabase -> toHiveDatabase(managedClusterId, protoDatabase))
                .toList();
    }
}
