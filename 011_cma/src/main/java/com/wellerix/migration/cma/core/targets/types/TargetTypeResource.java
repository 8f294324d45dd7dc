/*
 * Serves a GET endpoint, limited to the migrator role, that returns every stored target type
 * ordered by name and converted to view objects. The work is delegated to the service, and the
 * entities are mapped here inside this method's transaction.
 */
package com.wellerix.migration.cma.core.targets.types;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.targets.TargetMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.container.ResourceContext;

import java.util.List;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class TargetTypeResource {

    @Setter
    private ResourceContext context;
    private final TargetTypeService targetTypeService;

    public TargetTypeResource(final TargetTypeService targetTypeService) {
        this.targetTypeService = targetTypeService;
    }

    @GET
    @Transactional
    public List<TargetTypeView> getTargetServers() {
        // The service supplies entities already sorted by name, and the mapper turns them into
        // views while the transaction opened for this method is still active.
        return TargetMapper.toTargetTypeViews(targetTypeService.getTargetTypes());
    }

}
