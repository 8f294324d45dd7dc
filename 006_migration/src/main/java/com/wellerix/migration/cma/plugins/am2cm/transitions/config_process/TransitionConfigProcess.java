/*
 * Records one configuration process, identified by a PID, against a transition, together with its
 * status and creation time. TransitionConfigProcessRepository queries these rows by transitionId,
 * PID and status, and picks the newest one by ordering on timestamp, so the timestamp set at
 * insert decides which row counts as latest. Rows are created through the builder or the setters;
 * nothing here moves status from one value to another.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_process;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.CreationTimestamp;

/**
 * Transition Config Process ties a configuration process (by PID) to a transition, including its status.
 */
@Entity
public class TransitionConfigProcess {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private Long transitionId;
  /**
   * Spring Data derives the repository's query methods from the property names PID, transitionId,
   * status and timestamp. Renaming any of them breaks
   * findTopByTransitionIdAndPIDOrderByTimestampDesc and the related methods when the application
   * context starts.
   */
  private Long PID;
  /**
   * Stored by constant name, so renaming a TransitionConfigProcessStatus value leaves existing
   * rows unloadable, while reordering the constants is harmless.
   */
  @Enumerated(EnumType.STRING)
  private TransitionConfigProcessStatus status;
  /**
   * Generated at insert and never updated; the repository's newest-first queries order on this
   * value.
   */
  @Column(nullable = false, updatable = false)
  @CreationTimestamp
  private LocalDateTime timestamp;

  public static TransitionConfigProcessBuilder builder() {
    return new TransitionConfigProcessBuilder();
  }

  public Long getId() {
    return this.id;
  }

  public Long getTransitionId() {
    return this.transitionId;
  }

  public Long getPID() {
    return this.PID;
  }

  public TransitionConfigProcessStatus getStatus() {
    return this.status;
  }

  public LocalDateTime getTimestamp() {
    return this.timestamp;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }

  public void setPID(Long PID) {
    this.PID = PID;
  }

  public void setStatus(TransitionConfigProcessStatus status) {
    this.status = status;
  }

  public void setTimestamp(LocalDateTime timestamp) {
    this.timestamp = timestamp;
  }

  public String toString() {
    return "TransitionConfigProcess(id=" + this.getId() + ", transitionId=" + this.getTransitionId() + ", PID=" + this.getPID() + ", status=" + this.getStatus() + ", timestamp=" + this.getTimestamp() + ")";
  }

  public TransitionConfigProcess(Long id, Long transitionId, Long PID, TransitionConfigProcessStatus status, LocalDateTime timestamp) {
    this.id = id;
    this.transitionId = transitionId;
    this.PID = PID;
    this.status = status;
    this.timestamp = timestamp;
  }

  public TransitionConfigProcess() {
  }

  public static class TransitionConfigProcessBuilder {
    private Long id;
    private Long transitionId;
    private Long PID;
    private TransitionConfigProcessStatus status;
    private LocalDateTime timestamp;

    TransitionConfigProcessBuilder() {
    }

    public TransitionConfigProcessBuilder id(Long id) {
      this.id = id;
      return this;
    }

    public TransitionConfigProcessBuilder transitionId(Long transitionId) {
      this.transitionId = transitionId;
      return this;
    }

    public TransitionConfigProcessBuilder PID(Long PID) {
      this.PID = PID;
      return this;
    }

    public TransitionConfigProcessBuilder status(TransitionConfigProcessStatus status) {
      this.status = status;
      return this;
    }

    public TransitionConfigProcessBuilder timestamp(LocalDateTime timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    /**
     * Builder fields that were never set become null, and a null status is accepted here.
     */
    public TransitionConfigProcess build() {
      return new TransitionConfigProcess(this.id, this.transitionId, this.PID, this.status, this.timestamp);
    }

    public String toString() {
      return "TransitionConfigProcess.TransitionConfigProcessBuilder(id=" + this.id + ", transitionId=" + this.transitionId + ", PID=" + this.PID + ", status=" + this.status + ", timestamp=" + this.timestamp + ")";
    }
  }
}
