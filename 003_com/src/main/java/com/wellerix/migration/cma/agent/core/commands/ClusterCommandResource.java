/*
 * Serves the command catalog: a flat list of every command type, and the command classes for a
 * cluster type in a simple or a full shape. Classes come from CommandClassService when no cluster
 * type is given. With a cluster type, they are derived from ClusterCommandService's types for that
 * type's name. In FULL mode each class view is filled with its command types. The /settings path
 * is handed to a user-setting-definition resource taken from the settable ResourceContext, so that
 * context must be set before /settings is served.
 */
package com.wellerix.migration.cma.agent.core.commands;

import static com.wellerix.migration.cma.master.core.commands.ClusterCommandMapper.toCommandClassView;
import static com.wellerix.migration.cma.master.core.commands.ClusterCommandMapper.toCommandClassViews;
import static com.wellerix.migration.cma.master.core.commands.ClusterCommandMapper.toCommandTypeViews;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.commons.instances.AgentInstance;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandMapper;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.master.core.commands.CommandClassViewMode;
import com.wellerix.migration.cma.master.core.commands.classification.CommandClassService;
import com.wellerix.migration.cma.master.core.commands.classification.CommandClassView;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingDefinitionResource;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeService;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeView;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@AgentInstance
@RestResource
@RolesAllowed("ROLE_CMA_ADMIN")
public class ClusterCommandResource {
    /**
     * Used only by the /settings locator, and null until the Lombok-generated setter is called.
     */
    @Setter
    private ResourceContext context;
    private final CommandClassService commandClassService;
    private final CommandTypeService commandTypeService;
    private final ClusterCommandService clusterCommandService;

    public ClusterCommandResource(CommandClassService commandClassService,
                                  CommandTypeService commandTypeService,
                                  ClusterCommandService clusterCommandService) {
        this.commandClassService = commandClassService;
        this.commandTypeService = commandTypeService;
        this.clusterCommandService = clusterCommandService;
    }


    /**
     * Returns every known command type, unfiltered by cluster type, mapped straight to views.
     */
    @GET
    @Path("/types")
    public List<CommandTypeView> getSourceCommandTypes() {
        return toCommandTypeViews(commandTypeService.getClusterCommandTypes());
    }

    /**
     * Lists command classes, optionally limited to one cluster type. The view parameter picks
     * SIMPLE (class views only) or FULL (class views with their command types).
     */
    @GET
    @Path("/classes")
    @Transactional(readOnly = true)
    public Response getSourceCommandClasses(@QueryParam("sourceTypeId") ClusterTypeId clusterTypeId,
                                            @QueryParam("view") CommandClassViewMode viewMode) {
        List<ClusterCommandType> sourceClusterCommandTypes ;
        List<ClusterCommandClass> sourceClusterCommandClasses ;
        // Without a cluster type, every class is returned and the type list stays empty. With one,
        // classes are collected from that cluster type's commands, and distinct() drops a class
        // shared by several of its types.
        if (clusterTypeId == null) {
            sourceClusterCommandTypes = Collections.emptyList();
            sourceClusterCommandClasses = commandClassService.getCommandClasses();
        } else {
            sourceClusterCommandTypes = clusterCommandService.getClusterCommandTypes(clusterTypeId.name());
            sourceClusterCommandClasses  = sourceClusterCommandTypes.stream()
                    .map(ClusterCommandType::getClusterCommandClass)
                    .distinct()
                    .collect(Collectors.toList());
        }

        // An absent view parameter falls back to SIMPLE.
        CommandClassViewMode commandClassViewMode = Optional.ofNullable(viewMode).orElse(CommandClassViewMode.SIMPLE);
        if (commandClassViewMode == CommandClassViewMode.SIMPLE) {
            // sorted() relies on the natural ordering of CommandClassView, so the views must be
            // Comparable or the stream throws.
            return Response.ok(toCommandClassViews(sourceClusterCommandClasses).
                    stream()
                    .sorted()
                    .collect(Collectors.toList())).build();
        }
        if (commandClassViewMode == CommandClassViewMode.FULL) {
            // Without a cluster type, each class view is given all of that class's own command
            // types.
            if (clusterTypeId == null) {
                return Response.ok(sourceClusterCommandClasses.stream()
                        .map(commandClass -> {
                            CommandClassView commandClassView = toCommandClassView(commandClass);
                            commandClassView.setCommandTypes(toCommandTypeViews(commandClass.getClusterCommandTypes()));
                            return commandClassView;
                        })
                        .sorted()
                        .collect(Collectors.toList())).build();
            }
            // Only the command types of the requested cluster type are attached to each class view
            Map<String, CommandClassView> sourceCommandClassViewMap = sourceClusterCommandClasses.stream()
                    .map(ClusterCommandMapper::toCommandClassView)
                    .collect(Collectors.toMap(CommandClassView::getId, Function.identity()));
            // Types are grouped by class id, and each group is attached to the class view with the
            // same id. For example, types A1 and A2 of class A and B1 of class B give view A with
            // [A1, A2] and view B with [B1]. A class id with no matching view makes get return
            // null here.
            return Response.ok(sourceClusterCommandTypes.stream()
                    .collect(Collectors.groupingBy(ClusterCommandType::getCommandClassId, Collectors.toList()))
                    .entrySet().stream()
                    .map(entry -> {
                        CommandClassView commandClassView = sourceCommandClassViewMap.get(entry.getKey());
                        commandClassView.setCommandTypes(toCommandTypeViews(entry.getValue()));
                        return commandClassView;
                    })
                    .sorted()
                    .collect(Collectors.toList())).build();
        }
        // Any view mode other than SIMPLE or FULL gets a 400 Bad Request.
        return Response.status(Response.Status.BAD_REQUEST).build();

    }

    /**
     * Has no HTTP method annotation, so JAX-RS treats it as a sub-resource locator and routes
     * requests under /settings to the returned object.
     */
    @Path("/settings")
    public ClusterCommandUserSettingDefinitionResource sourceCommandUserSettingDefinitionResource() {
        // The resource is fetched through the ResourceContext instead of being built with new, so
        // the container supplies its dependencies.
        return context.getResource(ClusterCommandUserSettingDefinitionResource.class);
    }
}
