/*
 * Serves a GET endpoint that returns every Hive SRE definition, fetched from HiveSreDefService and
 * converted to views by HiveSreMapper inside one transaction, with no source or query parameter
 * narrowing the result.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.ws.rs.GET;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class SourceHiveSreDefinitionResource {

    private final HiveSreDefService hiveSreDefService;

    public SourceHiveSreDefinitionResource(HiveSreDefService hiveSreDefService) {
        this.hiveSreDefService = hiveSreDefService;
    }

    @GET
    @Transactional
    public List<HiveSreDefView> getHiveSreDefs() {
        return HiveSreMapper.toHiveSreDefView(hiveSreDefService.getHiveSreDefs());
    }
}
