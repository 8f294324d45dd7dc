/*
 * Persists status messages for creating transitions from a source cluster, each with a generated
 * id, a state and a retry count.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Data
public class TransitionCreationEvent {

  public enum State {
    IN_PROGRESS,
    COMPLETED,
    ERROR,
    INFO;
  }

  @Id
  @GeneratedValue
  private Long id;
  private SourceClusterPK sourceClusterId;
  private String message;
  private State state;
  /**
   * As a primitive it starts at zero, not null, on new events.
   */
  private int numberOfRetries;
}
