package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Wrapper object to hold a list of TransitionConfigView objects and to add further metadata objects to the response
 * body.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionConfigWrapperView {

    /**
     * Client should repeatedly fetch the config summary until `generationInProgress` flag becomes false.
     */
    private boolean generationInProgress;

    /**
     * Description of the encountered error.
     */
    private String error;

    /**
     * Empty while generation is still running, because the mapper derives generationInProgress
     * from whether this list is empty.
     */
    private List<TransitionConfigView> transitionConfigViews;
}
