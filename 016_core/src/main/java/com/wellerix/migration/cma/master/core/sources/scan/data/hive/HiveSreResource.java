/*
 * REST endpoint, limited to the CMA migrator role, that returns SRE findings for a table and SRE
 * code by delegating to HiveSreProvider.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hive.HiveSreProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hive.HiveSreResponse;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@Setter
public class HiveSreResource {

    Long transitionId;

    private final HiveSreProvider hiveSreProvider;

    public HiveSreResource(HiveSreProvider hiveSreProvider) {
        this.hiveSreProvider = hiveSreProvider;
    }

    /**
     * An absent query parameter reaches the provider as null; note the provider takes sreCode
     * first, the reverse of the parameter order here.
     */
    @GET
    @Transactional
    public HiveSreResponse getHiveSreData(@QueryParam("tableName") String tableName,
                                          @QueryParam("sreCode") Long sreCode) {
        return hiveSreProvider.loadHiveSreData(sreCode, tableName);
    }
}
