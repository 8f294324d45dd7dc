/*
 * Read-only view of one stored transition config: its id, the owning transition's id, the parsed
 * config summaries and when the record was created.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.common.configsummary.model.ConfigSummary;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionConfigView {

    private Long id;

    private Long transitionId;

    private List<ConfigSummary> configSummaries;

    private LocalDateTime timestamp;

}
