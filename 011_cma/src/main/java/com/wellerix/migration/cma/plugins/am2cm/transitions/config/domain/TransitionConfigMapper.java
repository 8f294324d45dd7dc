/*
 * Static converters from stored TransitionConfig entities to the views returned to clients. Each
 * entity becomes a TransitionConfigView by parsing its diff JSON. The wrapper methods then collect
 * those views and set the generationInProgress flag from whether any views exist. The CDP and HDP
 * JSON columns are not read here.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain;

import com.wellerix.migration.cma.plugins.am2cm.transitions.config.TransitionConfigView;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.TransitionConfigWrapperView;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionConfigMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigMapper.class);

    public static List<TransitionConfigView> toTransitionConfigViews(Collection<TransitionConfig> transitionConfigs) {
        return transitionConfigs.stream()
                .map(TransitionConfigMapper::toTransitionConfigView)
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    public static TransitionConfigView toTransitionConfigView(TransitionConfig transitionConfig) {
        List<ConfigSummary> configSummaries = new ArrayList<>();
        if (transitionConfig != null && transitionConfig.getConfigSummariesDiffJSON() != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // Jackson fills an untyped List with its default types (maps for JSON objects),
                // not ConfigSummary instances, which is why the unchecked warning is suppressed.
                configSummaries = objectMapper.readValue(transitionConfig.getConfigSummariesDiffJSON(), List.class);
            } catch (JsonProcessingException e) {
                // On a parse error the view is still built, carrying the empty list set above.
                LOGGER.error("An error occurred while parsing the config summary!", e);
            }
        }
        return TransitionConfigView.builder()
                .id(transitionConfig.getId())
                .transitionId(transitionConfig.getTransitionId())
                .configSummaries(configSummaries)
                .timestamp(transitionConfig.getTimestamp())
                .build();
    }

    public static TransitionConfigWrapperView toTransitionConfigWrapperViews(Collection<TransitionConfig> transitionConfigs){
        List<TransitionConfigView> configViews = transitionConfigs.stream()
                .map(TransitionConfigMapper::toTransitionConfigView).collect(Collectors.toList());
        // An empty input means no config has been stored yet, so the client is told generation is
        // still running: 0 entities gives true, 2 gives false.
        return TransitionConfigWrapperView.builder()
                .generationInProgress(configViews.isEmpty())
                .transitionConfigViews(configViews)
                .build();
    }


    public static TransitionConfigWrapperView toTransitionConfigWrapperView(TransitionConfig transitionConfig) {
        // This list always holds exactly one view, so generationInProgress below is always false.
        List<TransitionConfigView> configViews = Arrays.asList(toTransitionConfigView(transitionConfig));
        return TransitionConfigWrapperView.builder()
                .generationInProgress(configViews.isEmpty())
                .transitionConfigViews(configViews)
                .build();
    }
}
