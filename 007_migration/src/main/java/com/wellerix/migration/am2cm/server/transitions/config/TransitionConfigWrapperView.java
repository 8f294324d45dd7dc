/*
 * Response shape holding the transition's config views, whether generation is still in progress,
 * and an error message for a failed generation.
 */
package com.wellerix.migration.am2cm.server.transitions.config;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class TransitionConfigWrapperView {

  @Getter @Setter
  private boolean generationInProgress;

  @Getter @Setter
  private String error;

  @Getter @Setter
  private List<TransitionConfigView> transitionConfigViews;
}
