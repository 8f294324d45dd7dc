/*
 * REST endpoints, active only when cma.instance.type is not agent and open to the migrator role,
 * that list command types and command classes and hand user-setting definitions to a sub-resource.
 * Types come from the type service and are mapped to views directly. Classes come either from the
 * class service or, when a cluster type is given, from the command types of that cluster type's
 * commands. The view mode then decides whether each class view carries its command types. Every
 * class list is sorted by the views' natural order.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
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

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.transaction.annotation.Transactional;

@RestResource
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ClusterCommandResource {

    /**
     * Set externally; only the settings sub-resource locator reads it, to obtain an instance of
     * that resource.
     */
    @Setter
    private ResourceContext context;

    private final CommandClassService commandClassService;
    private final CommandTypeService commandTypeService;
    private final ClusterCommandService clusterCommandService;

    public ClusterCommandResource(CommandClassService commandClassService, CommandTypeService commandTypeService, ClusterCommandService clusterCommandService) {
        this.commandClassService = commandClassService;
        this.commandTypeService = commandTypeService;
        this.clusterCommandService = clusterCommandService;
    }

    @GET
    @Path("/types")
    public List<CommandTypeView> getSourceCommandTypes() {
        return ClusterCommandMapper.toCommandTypeViews(commandTypeService.getClusterCommandTypes());
    }

    @GET
    @Path("/classes")
    @Transactional(readOnly = true)
    public Response getSourceCommandClasses(@QueryParam("sourceTypeId") ClusterTypeId clusterTypeId, @QueryParam("view") CommandClassViewMode viewMode) {
        List<ClusterCommandType> sourceClusterCommandTypes;
        List<ClusterCommandClass> sourceClusterCommandClasses;
        // Without a cluster type, every command class is listed and no types are preselected. With
        // one, classes are collected from that type's commands and deduplicated by equals, so a
        // class shared by several commands appears once.
        if (clusterTypeId == null) {
            sourceClusterCommandTypes = Collections.emptyList();
            sourceClusterCommandClasses = commandClassService.getCommandClasses();
        } else {
            sourceClusterCommandTypes = clusterCommandService.getClusterCommandTypes(clusterTypeId.name());
            sourceClusterCommandClasses = sourceClusterCommandTypes.stream()
                    .map(ClusterCommandType::getClusterCommandClass)
                    .distinct()
                    .toList();
        }

        // A missing view parameter means SIMPLE, which returns class views without their command
        // types.
        CommandClassViewMode commandClassViewMode = Optional.ofNullable(viewMode).orElse(CommandClassViewMode.SIMPLE);
        if (commandClassViewMode == CommandClassViewMode.SIMPLE) {
            return Response.ok(ClusterCommandMapper.toCommandClassViews(sourceClusterCommandClasses).stream().sorted().toList())
                    .build();
        }

        if (commandClassViewMode == CommandClassViewMode.FULL) {
            // Without a cluster type, each class gets its full list of command types, read through
            // the class entity inside the read-only transaction.
            if (clusterTypeId == null) {
                return Response.ok(
                        sourceClusterCommandClasses.stream()
                                .map(commandClass -> {
                                    CommandClassView commandClassView = ClusterCommandMapper.toCommandClassView(commandClass);
                                    commandClassView.setCommandTypes(ClusterCommandMapper.toCommandTypeViews(
                                            commandClass.getClusterCommandTypes()
                                    ));
                                    return commandClassView;
                                }).sorted().toList())
                        .build();

            }


            // Class views are indexed by id so that each group of types below, keyed by the type's
            // class id, can find its class view.
            Map<String, CommandClassView> sourceCommandClassViewMap = sourceClusterCommandClasses.stream()
                    .map(ClusterCommandMapper::toCommandClassView)
                    .collect(Collectors.toMap(CommandClassView::getId, Function.identity()));

            // Only classes that have at least one type for this cluster type appear, and each
            // shows only those types, not every type of the class.
            return Response.ok(sourceClusterCommandTypes.stream()
                            .collect(Collectors.groupingBy(ClusterCommandType::getCommandClassId, Collectors.toList()))
                            .entrySet()
                            .stream()
                            .map(entry -> {
                                CommandClassView commandClassView = sourceCommandClassViewMap.get(entry.getKey());
                                commandClassView.setCommandTypes(ClusterCommandMapper.toCommandTypeViews(entry.getValue()));
                                return commandClassView;
                            }).sorted().toList())
                    .build();
        }

        // Any view mode other than SIMPLE or FULL gets a 400 response; with the enum's two values
        // this line is not reached.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    @Path("/settings")
    public ClusterCommandUserSettingDefinitionResource sourceCommandUserSettingDefinitionResource() {
        // Sub-resource locator: requests under /settings are handled by an instance obtained from
        // the JAX-RS resource context, so the context must have been set.
        return context.getResource(ClusterCommandUserSettingDefinitionResource.class);
    }
}
