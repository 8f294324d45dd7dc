/*
 * Static conversions from command class and command type domain objects to their view objects,
 * copying fields one-for-one. The list methods stream the input and apply the matching single-item
 * method to each element, keeping the input order.
 */
package com.wellerix.migration.cma.core.commands;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.core.commands.classification.CommandClassView;
import com.wellerix.migration.cma.core.commands.types.CommandTypeView;

import java.util.List;
import java.util.stream.Collectors;

public class ClusterCommandMapper {

    /**
     * An empty input gives an empty list, while a null list fails on the stream() call.
     */
    public static List<CommandClassView> toCommandClassViews(List<ClusterCommandClass> sourceClusterCommandClasses) {
        return sourceClusterCommandClasses.stream()
                .map(ClusterCommandMapper::toCommandClassView)
                .collect(Collectors.toList());
    }

    /**
     * Copies only id and name, so the view's command types stay unset and callers that need them
     * must set them afterwards, as the FULL view mode does.
     */
    public static CommandClassView toCommandClassView(ClusterCommandClass sourceClusterCommandClass) {
        return CommandClassView.builder()
                .id(sourceClusterCommandClass.getId())
                .name(sourceClusterCommandClass.getName())
                .build();
    }

    public static List<CommandTypeView> toCommandTypeViews(List<ClusterCommandType> sourceClusterCommandTypes) {
        return sourceClusterCommandTypes.stream()
                .map(ClusterCommandMapper::toCommandTypeView)
                .collect(Collectors.toList());
    }

    /**
     * Copies the class id rather than the class object, so the type view holds no reference back
     * to its class; the disabled, visible and withUserSettings flags pass through unchanged.
     */
    public static CommandTypeView toCommandTypeView(ClusterCommandType sourceClusterCommandType) {
        return CommandTypeView.builder()
                .id(sourceClusterCommandType.getId())
                .name(sourceClusterCommandType.getName())
                .commandClassId(sourceClusterCommandType.getCommandClassId())
                .disabled(sourceClusterCommandType.getDisabled())
                .visible(sourceClusterCommandType.getVisible())
                .description(sourceClusterCommandType.getDescription())
                .shortDescription(sourceClusterCommandType.getShortDescription())
                .withUserSettings(sourceClusterCommandType.getWithUserSettings())
                .build();
    }
}
