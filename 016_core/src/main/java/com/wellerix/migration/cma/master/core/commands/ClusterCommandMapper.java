/*
 * Static conversions from command class and command type domain objects to their view objects,
 * copied field by field. Lists are mapped element by element into new lists from Stream.toList,
 * which are unmodifiable. The only derived field is whenServices, which is split out of one
 * delimited string.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.core.commands.classification.CommandClassView;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeView;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClusterCommandMapper {

    /**
     * Private constructor: the class only holds static methods and is not meant to be
     * instantiated.
     */
    private ClusterCommandMapper() {
    }

    /**
     * Any run of commas, semicolons or whitespace counts as one separator, so "a, b;;c" yields the
     * three names a, b and c.
     */
    private static final String WHEN_SERVICE_DELIMITER_REGEX = "[,;\\s]+";

    public static List<CommandClassView> toCommandClassViews(List<ClusterCommandClass> sourceClusterCommandClasses) {
        return sourceClusterCommandClasses.stream()
                .map(ClusterCommandMapper::toCommandClassView)
                .toList();
    }

    public static CommandClassView toCommandClassView(ClusterCommandClass sourceClusterCommandClass) {
        return CommandClassView.builder()
                .id(sourceClusterCommandClass.getId())
                .name(sourceClusterCommandClass.getName())
                .build();
    }

    public static List<CommandTypeView> toCommandTypeViews(List<ClusterCommandType> sourceClusterCommandTypes) {
        return sourceClusterCommandTypes.stream()
                .map(ClusterCommandMapper::toCommandTypeView)
                .toList();
    }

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
                .whenServices(parseWhenServices(sourceClusterCommandType.getWhenService()))
                .build();
    }

    /**
     * Returns an empty array, never null, for null, empty or blank input. Splitting can still
     * yield a leading empty token: " ,a" splits into "" and "a". The trim and blank filter then
     * drop it, so " ,a" ends as just "a".
     */
    private static String[] parseWhenServices(String whenService) {
        if (StringUtils.isBlank(whenService)) {
            return new String[0];
        }
        return Arrays.stream(
                        whenService.split(WHEN_SERVICE_DELIMITER_REGEX))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .toArray(String[]::new);
    }
}
