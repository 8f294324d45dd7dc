/*
 * Carries one stored configuration snapshot for a transition: its list of ConfigSummary objects
 * and its creation time. Lombok generates the accessors, equality, a builder and both
 * constructors.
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
