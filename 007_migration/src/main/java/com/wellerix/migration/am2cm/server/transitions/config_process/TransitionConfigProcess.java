/*
 * JPA entity that records one config generation process for a transition: its PID, its status, and
 * when the row was created. The database assigns the ID on insert, and Hibernate fills in the
 * creation time.
 */
package com.wellerix.migration.am2cm.server.transitions.config_process;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.CreationTimestamp;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@ToString
@Builder
public class TransitionConfigProcess {
  @Id
  @GeneratedValue(strategy= GenerationType.IDENTITY)
  private Long id;

  private Long transitionId;

  private Long PID;

  @Enumerated(EnumType.STRING)
  private TransitionConfigProcessStatus status;

  /**
   * Hibernate sets this once when the row is inserted. It cannot be null, and later updates never
   * change it.
   */
  @Column(nullable = false, updatable = false)
  @CreationTimestamp
  private LocalDateTime timestamp;

  public TransitionConfigProcess(Long id, Long transitionId, Long PID, TransitionConfigProcessStatus status, LocalDateTime timestamp) {
    this.id = id;
    this.transitionId = transitionId;
    this.PID = PID;
    this.status = status;
    this.timestamp = timestamp;
  }

  /**
   * JPA needs this no-argument constructor to load rows. The builder relies on the all-arguments
   * constructor above.
   */
  public TransitionConfigProcess() {

  }

}
