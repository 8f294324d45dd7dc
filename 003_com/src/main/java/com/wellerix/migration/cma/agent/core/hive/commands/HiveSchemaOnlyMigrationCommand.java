/*
 * Schema-only variant of the Hive migration command. Requests come from HiveMigrationServiceClient
 * and SQL comes from SchemaOnlyMigrationStrategy; the base class does the filtering, logging and
 * execution.
 */
package com.wellerix.migration.cma.agent.core.hive.commands;

import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.scanner.hive.HiveDbConnectionManager;
import com.wellerix.utils.hmsm.cma.plugin.strategies.MigrationResponse;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationStrategy;

import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class HiveSchemaOnlyMigrationCommand extends AbstractHiveMigrationCommand<SchemaOnlyMigrationRequest> {

    private final HiveMigrationServiceClient hiveMigrationServiceClient;
    private final SchemaOnlyMigrationStrategy schemaOnlyMigrationStrategy;

    /**
     * The connection manager and the execution service go to the base class, which uses them to
     * run the SQL and write the execution log.
     */
    public HiveSchemaOnlyMigrationCommand(HiveDbConnectionManager hiveDbConnectionManager,
                                          ClusterCommandExecutionService clusterCommandExecutionService,
                                          HiveMigrationServiceClient hiveMigrationServiceClient,
                                          SchemaOnlyMigrationStrategy schemaOnlyMigrationStrategy) {
        super(hiveDbConnectionManager, clusterCommandExecutionService);
        this.hiveMigrationServiceClient = hiveMigrationServiceClient;
        this.schemaOnlyMigrationStrategy = schemaOnlyMigrationStrategy;
    }

    @Override
    protected Collection<SchemaOnlyMigrationRequest> fetchMigrationRequests(Long transitionId) {
        // This call blocks until the gRPC stream ends and returns a Set.
        return hiveMigrationServiceClient.getSchemaOnlyMigrationRequests(transitionId);
    }

    @Override
    protected MigrationResponse buildMigrationResponse(SchemaOnlyMigrationRequest request) {
        return schemaOnlyMigrationStrategy.build(request);
    }

    @Override
    protected String getMigrationTypeName() {
        // This label appears only in the base class's warning for a response whose status is not
        // SUCCESS.
        return "schema-only";
    }
}
