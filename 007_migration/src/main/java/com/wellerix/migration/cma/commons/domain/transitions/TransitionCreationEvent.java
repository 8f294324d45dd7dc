/*
 * Records a message and a state for creating a transition for a source cluster, with a count of
 * retries that starts at zero.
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
@NoArgsConstructor @AllArgsConstructor
@Builder
@ToString
@Data
public class TransitionCreationEvent {

    @Id
    @GeneratedValue
    private Long id;

    private SourceClusterPK sourceClusterId;

    private String message;
    private State state;

    private int numberOfRetries;

    /**
     * JPA stores this by ordinal by default, so reordering the constants changes the meaning of
     * saved rows.
     */
    public enum State{
        IN_PROGRESS, COMPLETED, ERROR, INFO
    }

}
