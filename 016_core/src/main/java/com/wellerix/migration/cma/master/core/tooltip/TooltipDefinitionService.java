/*
 * Synchronises stored tooltip definitions with those read by TooltipDefinitionReader. Each view
 * read updates the entity that has its tooltipId, or a new entity built with that id. All of them
 * are then saved and flushed in one transaction.
 */
package com.wellerix.migration.cma.master.core.tooltip;

import com.wellerix.migration.cma.master.commons.domain.tooltip.TooltipDefinition;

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

    @Transactional
    public void loadTooltips() {
        // Only ids that are present in the read definitions are written, so stored tooltips whose
        // id is missing from them stay unchanged.
        tooltipDefinitionRepository.saveAllAndFlush(
                Arrays.stream(tooltipDefinitionReader.getTooltipsDefinitions())
                        .map(tooltipDefinitionModel -> {
                            // An existing row keeps every field except type and mdText, because
                            // only those two are overwritten.
                            TooltipDefinition tooltipDefinition = tooltipDefinitionRepository.findById(tooltipDefinitionModel.getTooltipId())
                                    .orElse(TooltipDefinition.builder().id(tooltipDefinitionModel.getTooltipId()).build());
                            tooltipDefinition.setType(tooltipDefinitionModel.getType());
                            tooltipDefinition.setMdText(tooltipDefinitionModel.getMdText());
                            return tooltipDefinition;
                        })
                        .collect(Collectors.toList())
        );
    }
}
