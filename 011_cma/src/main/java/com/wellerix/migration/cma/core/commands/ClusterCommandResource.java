/*
 * REST endpoints that list command types and command classes and hand the settings sub-path on to
 * another resource. The classes endpoint picks its data by whether a source type is given: all
 * classes from the class service, or only the classes reached from that source type's commands. It
 * then shapes the result by view mode, either bare class views or class views with their command
 * types attached. The result is sorted by the view's natural order.
 */
package com.wellerix.migration.cma.core.commands;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.core.commands.classification.CommandClassService;
import com.wellerix.migration.cma.core.commands.classification.CommandClassView;
import com.wellerix.migration.cma.core.commands.settings.ClusterCommandUserSettingDefinitionResource;
import com.wellerix.migration.cma.core.commands.types.CommandTypeService;
import com.wellerix.migration.cma.core.commands.types.CommandTypeView;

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

@RestResource
public class ClusterCommandResource {

    private final CommandClassService commandClassService;
    private final CommandTypeService commandTypeService;
    private final ClusterCommandService clusterCommandService;

    /**
     * Used only by the settings sub-resource locator, so it must be set before that path is
     * served, or getResource is called on null.
     */
    @Setter
    private ResourceContext context;

    public ClusterCommandResource(CommandClassService commandClassService, CommandTypeService commandTypeService,
                                  ClusterCommandService clusterCommandService) {
        this.commandClassService = commandClassService;
        this.commandTypeService = commandTypeService;
        this.clusterCommandService = clusterCommandService;
    }

    @GET
    @Path("/types")
    public List<CommandTypeView> getSourceCommandTypes() {
        // Returns every command type from the type service as flat views, with no grouping by
        // class and no filtering by source type.
        return ClusterCommandMapper.toCommandTypeViews(commandTypeService.getSourceCommandTypes());
    }


    /**
     * Runs in a read-only transaction, so navigating from types to classes and from classes to
     * their types happens inside one transaction.
     */
    @GET
    @Path("/classes")
    @Transactional(readOnly = true)
    public Response getSourceCommandClasses(@QueryParam("sourceTypeId") SourceTypeId sourceTypeId,
                                            @QueryParam("view") CommandClassViewMode viewMode) {

        final List<ClusterCommandType> sourceClusterCommandTypes;
        final List<ClusterCommandClass> sourceClusterCommandClasses;
        // Without a source type the type list stays empty, and in FULL mode each class supplies
        // its own command types instead.
        if (sourceTypeId == null) {
            sourceClusterCommandTypes = Collections.emptyList();
            sourceClusterCommandClasses = commandClassService.getCommandClassViews();
        } else {
            // The source type is passed on by its name() string; the classes are those of the
            // returned commands, deduplicated through their equals.
            sourceClusterCommandTypes = clusterCommandService.getClusterCommandTypes(sourceTypeId.name());
            sourceClusterCommandClasses = sourceClusterCommandTypes.stream()
                    .map(ClusterCommandType::getClusterCommandClass)
                    .distinct()
                    .collect(Collectors.toList());
        }

        // A missing view parameter defaults to SIMPLE.
        final CommandClassViewMode commandClassViewMode = Optional.ofNullable(viewMode)
                .orElse(CommandClassViewMode.SIMPLE);
        if (commandClassViewMode == CommandClassViewMode.SIMPLE) {
            return Response.ok(ClusterCommandMapper.toCommandClassViews(sourceClusterCommandClasses)
                    .stream()
                    .sorted()
                    .collect(Collectors.toList())
            ).build();
        }
        if (commandClassViewMode == CommandClassViewMode.FULL) {
            // A null source type here means each class lists all of its command types, not a
            // filtered subset.
            if (sourceTypeId == null) {
                // command classes with ALL corresponding commands
                return Response.ok(sourceClusterCommandClasses.stream()
                        .map(commandClass -> {
                            final CommandClassView commandClassView = ClusterCommandMapper
                                    .toCommandClassView(commandClass);
                            commandClassView.setCommandTypes(ClusterCommandMapper.toCommandTypeViews(commandClass.getClusterCommandTypes()));
                            return commandClassView;
                        })
                        .sorted()
                        .collect(Collectors.toList())
                ).build();
            } else {
                // command classes with specific corresponding commands
                final Map<String, CommandClassView> sourceCommandClassViewMap = sourceClusterCommandClasses
                        .stream()
                        .map(ClusterCommandMapper::toCommandClassView)
                        .collect(Collectors.toMap(CommandClassView::getId, Function.identity()));
                // Groups the filtered types by class id and attaches each group to that class's
                // view. For example, types t1 and t2 in class A and t3 in class B give two views,
                // A with [t1, t2] and B with [t3]. Class ids must be unique among the distinct
                // classes, since toMap throws on a duplicate key.
                return Response.ok(sourceClusterCommandTypes.stream()
                        .collect(Collectors.groupingBy(ClusterCommandType::getCommandClassId,
                                Collectors.toList()))
                        .entrySet().stream()
                        .map(entry -> {
                            // Every group key comes from a type whose class was collected above,
                            // so the lookup finds a view built from that class.
                            final CommandClassView commandClassView = sourceCommandClassViewMap.get(entry.getKey());
                            commandClassView.setCommandTypes(ClusterCommandMapper.toCommandTypeViews(entry.getValue()));
                            return commandClassView;
                        })
                        .sorted()
                        .collect(Collectors.toList())
                ).build();
            }
        }
        // Any view mode other than SIMPLE or FULL yields 400 Bad Request with an empty body.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    /**
     * Sub-resource locator with no HTTP method annotation: requests under /settings are delegated
     * to the returned resource, which the context creates and injects.
     */
    @Path("/settings")
    public ClusterCommandUserSettingDefinitionResource sourceCommandUserSettingDefinitionResource() {
        return context.getResource(ClusterCommandUserSettingDefinitionResource.class);
    }

}
