/*
 * JPA entity recording a process tied to a transition, with its PID, a status and the row's
 * creation time. The database generates the id and Hibernate fills the timestamp on insert, so the
 * builder need not set either.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_process;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TransitionConfigProcess {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long transitionId;

    private Long PID;

    /**
     * Stored by constant name, so renaming a TransitionConfigProcessStatus constant breaks
     * existing rows.
     */
    @Enumerated(EnumType.STRING)
    private TransitionConfigProcessStatus status;

    @CreationTimestamp
    @Column(nullable = false, updatable = false)
    private LocalDateTime timestamp;

}
