/*
 * Inserts or updates tooltip definitions from the reader's output. loadTooltips takes the array of
 * definition models from TooltipDefinitionReader and, for each model, loads the stored entity with
 * the same tooltip id or builds a new one with that id. It copies type and mdText onto that entity
 * and saves the whole batch with a single saveAllAndFlush inside one transaction.
 */
package com.wellerix.migration.cma.core.tooltip;

import com.wellerix.migration.cma.commons.domain.tooltip.TooltipDefinition;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TooltipDefinitionService {

    private final TooltipDefinitionRepository tooltipDefinitionRepository;
    private final TooltipDefinitionReader tooltipDefinitionReader;

    public TooltipDefinitionService(TooltipDefinitionRepository tooltipDefinitionRepository,
                                    TooltipDefinitionReader tooltipDefinitionReader) {
        this.tooltipDefinitionRepository = tooltipDefinitionRepository;
        this.tooltipDefinitionReader = tooltipDefinitionReader;
    }

    /**
     * This method loads the tooltip definitions from a yaml file and stores them in the repository.
     */
    @Transactional
    public void loadTooltips() {
        // Stored definitions whose ids are missing from the reader output stay in the repository,
        // because this method only saves and never deletes.
        tooltipDefinitionRepository
                .saveAllAndFlush(Arrays.stream(tooltipDefinitionReader.getTooltipsDefinitions())
                        .map(tooltipDefinitionModel -> {
                            // Reusing the stored entity makes saving update that row instead of
                            // adding a second row with the same id.
                            var tooltipDefinition = tooltipDefinitionRepository
                                    .findById(tooltipDefinitionModel.getTooltipId())
                                    .orElse(TooltipDefinition.builder()
                                            .id(tooltipDefinitionModel.getTooltipId()).build());

                            // Only type and mdText are overwritten, so other fields on a stored
                            // entity keep their current values.
                            tooltipDefinition.setType(tooltipDefinitionModel.getType());
                            tooltipDefinition.setMdText(tooltipDefinitionModel.getMdText());

                            return tooltipDefinition;
                        }).collect(Collectors.toList()));
    }
}
