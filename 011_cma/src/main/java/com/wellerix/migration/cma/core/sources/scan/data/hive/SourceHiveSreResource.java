/*
 * Serves a GET endpoint that loads Hive SRE data for one source by passing the source ID, the
 * sreCode and the tableName query parameters to HiveSreService inside one transaction. The
 * service's HiveSreResponse is returned unchanged as the body.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.sources.scan.data.hive.HiveSreResponse;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class SourceHiveSreResource {

    /**
     * Set through the Lombok setter, not the constructor, so it has to hold the source before
     * getHiveSreData runs.
     */
    @Setter
    SourcePK sourceId;
    private final HiveSreService hiveSreService;

    public SourceHiveSreResource(HiveSreService hiveSreService) {
        this.hiveSreService = hiveSreService;
    }

    @GET
    @Transactional
    public HiveSreResponse getHiveSreData(@QueryParam("tableName") String tableName,
                                            @QueryParam("sreCode") Long sreCode
    ) {
        return hiveSreService.loadHiveSreData(sourceId, sreCode, tableName);
    }
}
