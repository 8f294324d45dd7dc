/*
 * Sub-resource locator for one plan's workloads. The parent must set planId and context first.
 * Each path then obtains a child resource from the ResourceContext and passes the plan id down to
 * it.
 */
package com.wellerix.migration.cma.master.core.workloads;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.configurations.ConfigurationResource;
import com.wellerix.migration.cma.master.core.workloads.airflow.AirflowWorkloadResource;
import com.wellerix.migration.cma.master.core.workloads.sql.HiveSqlResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ResourceContext;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class WorkloadResource {

    @Setter
    private Long planId;
    /**
     * Every locator below dereferences this field, so it must be set before any path is resolved.
     */
    @Setter
    ResourceContext context;

    @Path("/configurations")
    public ConfigurationResource workloadConfigurationResource() {
        // The context is passed on so this child can in turn locate nested resources. The airflow
        // child below receives only the plan id.
        ConfigurationResource resource = context.getResource(ConfigurationResource.class);
        resource.setPlanId(planId);
        resource.setContext(context);
        return resource;
    }

    @Path("/hive-sqls")
    public HiveSqlResource hiveSqlResource() {
        HiveSqlResource resource = context.getResource(HiveSqlResource.class);
        resource.setPlanId(planId);
        resource.setContext(context);
        return resource;
    }

    @Path("/airflows")
    public AirflowWorkloadResource airflowWorkloadResource() {
        AirflowWorkloadResource resource = context.getResource(
                AirflowWorkloadResource.class);
        resource.setPlanId(planId);
        return resource;
    }
}
