/*
 * Read-only REST endpoint listing the links attached to one core entity, across all extensions, as
 * DTOs. It requires ROLE_CMA_MIGRATOR. There is no check that the entity exists, so an unknown
 * type or id simply yields an empty list. A non-numeric entityId cannot be converted to Long and
 * is rejected by JAX-RS before the method runs.
 */
package com.wellerix.migration.cma.master.extension.links;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import java.util.List;

import lombok.RequiredArgsConstructor;

@RestResource
@Path("/entity-extension-links")
@RequiredArgsConstructor
@Tag(name = "Entity Extension Links", description = "Query extension data attached to core entities")
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class EntityExtensionLinkResource {

  private final EntityExtensionLinkService linkService;

  @GET
  @Path("/{entityType}/{entityId}")
  @Operation(summary = "List extension links for a core entity")
  public List<EntityExtensionLinkDto> getLinksForEntity(
      @PathParam("entityType") String entityType,
      @PathParam("entityId") Long entityId) {
    return linkService.findLinksForEntity(entityType, entityId).stream()
        .map(this::toDto).toList();
  }

  /**
   * The record constructor is positional, so the arguments must stay in the same order as the
   * record's components.
   */
  private EntityExtensionLinkDto toDto(EntityExtensionLink link) {
    return new EntityExtensionLinkDto(
        link.getId(), link.getExtensionId(), link.getEntityType(),
        link.getEntityId(), link.getExtEntityType(), link.getExtEntityId(),
        link.getCreatedAt());
  }
}
