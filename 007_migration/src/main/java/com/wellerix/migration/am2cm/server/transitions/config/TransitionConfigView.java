/*
 * Carries one transition config for display, with its summaries held as a list of ConfigSummary
 * objects; Lombok generates the accessors, equality, both constructors and a builder.
 */
package com.wellerix.migration.am2cm.server.transitions.config;

import com.wellerix.migration.common.configsummary.model.ConfigSummary;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * View class for transition config
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransitionConfigView {
    private Long id;

    private Long transitionId;

    private List<ConfigSummary> configSummaries;

    private LocalDateTime timestamp;
}
