/*
 * JPA entity grouping a list of ConfigChange rows under a transition id and a transition config
 * id, stamped with its creation time. Saving or deleting it cascades to its changes, and the
 * changes load together with it.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TransitionConfigChange {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long transitionId;

    private Long transitionConfigId;

    /**
     * The transitionConfigChangeId column lives in the ConfigChange table. orphanRemoval deletes
     * any change dropped from this list.
     */
    @OneToMany(
        targetEntity = ConfigChange.class,
        cascade = CascadeType.ALL,
        fetch = FetchType.EAGER,
        orphanRemoval = true)
    @JoinColumn(name = "transitionConfigChangeId", referencedColumnName = "id")
    private List<ConfigChange> configChanges;

    /**
     * Hibernate sets this on insert, and updatable=false stops later merges from overwriting it.
     */
    @CreationTimestamp
    @Column(nullable = false, updatable = false)
    private LocalDateTime timestamp;
}
