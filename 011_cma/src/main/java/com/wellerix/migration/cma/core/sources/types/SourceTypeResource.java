/*
 * Exposes a GET endpoint that lists every stored source type, sorted by name through
 * SourceTypeService and converted to view objects by SourceMapper; the response carries no server
 * data despite the method name.
 */
package com.wellerix.migration.cma.core.sources.types;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.sources.SourceMapper;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.container.ResourceContext;

import java.util.List;

import lombok.Setter;

@RestResource
public class SourceTypeResource {

  @Setter
  private ResourceContext context;

  private final SourceTypeService sourceTypeService;

  public SourceTypeResource(SourceTypeService sourceTypeService) {
    this.sourceTypeService = sourceTypeService;
  }

  @GET
  public List<SourceTypeView> getSourceServers() {
    return SourceMapper.toSourceTypeViews(sourceTypeService.getSourceTypes());
  }
}
