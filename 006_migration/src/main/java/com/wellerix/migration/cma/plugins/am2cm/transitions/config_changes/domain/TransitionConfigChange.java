/*
 * Groups the ConfigChange rows produced for one pair of transition and transition-config ids under
 * a single parent entity with a creation time. The parent owns its children through a one-way
 * one-to-many mapping whose foreign key column lives in the ConfigChange table, so saving or
 * deleting the parent also saves or deletes the list. Construction goes through the nested
 * builder, which forwards its values to the all-arguments constructor.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.CreationTimestamp;

/**
 * Represents changes between AM and CM config
 */
@Entity
public class TransitionConfigChange {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  /**
   * Both ids are plain numeric columns with no JPA relationship, so nothing here checks that the
   * referenced rows exist.
   */
  private Long transitionId;
  private Long transitionConfigId;
  /**
   * Loading a parent always loads its full list. Because of orphanRemoval, removing an element
   * from the list deletes that ConfigChange row on flush. Hibernate tracks the collection it
   * loaded, so on a managed entity change the list in place rather than swapping in a new list
   * object.
   */
  @OneToMany(targetEntity = ConfigChange.class, cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
  @JoinColumn(name = "transitionConfigChangeId", referencedColumnName = "id")
  private List<ConfigChange> configChanges;
  /**
   * Hibernate sets this when the row is inserted and leaves it out of updates, so later saves
   * never change it.
   */
  @Column(nullable = false, updatable = false)
  @CreationTimestamp
  private LocalDateTime timestamp;

  public static TransitionConfigChangeBuilder builder() {
    return new TransitionConfigChangeBuilder();
  }

  public Long getId() {
    return this.id;
  }

  public Long getTransitionId() {
    return this.transitionId;
  }

  public Long getTransitionConfigId() {
    return this.transitionConfigId;
  }

  public List<ConfigChange> getConfigChanges() {
    return this.configChanges;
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

  public void setTransitionConfigId(Long transitionConfigId) {
    this.transitionConfigId = transitionConfigId;
  }

  public void setConfigChanges(List<ConfigChange> configChanges) {
    this.configChanges = configChanges;
  }

  public void setTimestamp(LocalDateTime timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Prints every child through ConfigChange.toString, so the output grows with the size of the
   * list.
   */
  public String toString() {
    return "TransitionConfigChange(id=" + this.getId() + ", transitionId=" + this.getTransitionId() + ", transitionConfigId=" + this.getTransitionConfigId() + ", configChanges=" + this.getConfigChanges() + ", timestamp=" + this.getTimestamp() + ")";
  }

  public TransitionConfigChange(Long id, Long transitionId, Long transitionConfigId, List<ConfigChange> configChanges, LocalDateTime timestamp) {
    this.id = id;
    this.transitionId = transitionId;
    this.transitionConfigId = transitionConfigId;
    this.configChanges = configChanges;
    this.timestamp = timestamp;
  }

  public TransitionConfigChange() {
  }

  public static class TransitionConfigChangeBuilder {
    private Long id;
    private Long transitionId;
    private Long transitionConfigId;
    private List<ConfigChange> configChanges;
    private LocalDateTime timestamp;

    TransitionConfigChangeBuilder() {
    }

    public TransitionConfigChangeBuilder id(Long id) {
      this.id = id;
      return this;
    }

    public TransitionConfigChangeBuilder transitionId(Long transitionId) {
      this.transitionId = transitionId;
      return this;
    }

    public TransitionConfigChangeBuilder transitionConfigId(Long transitionConfigId) {
      this.transitionConfigId = transitionConfigId;
      return this;
    }

    public TransitionConfigChangeBuilder configChanges(List<ConfigChange> configChanges) {
      this.configChanges = configChanges;
      return this;
    }

    public TransitionConfigChangeBuilder timestamp(LocalDateTime timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    /**
     * The list given to configChanges() is stored as is, not copied, so the built entity and the
     * caller share the same list object.
     */
    public TransitionConfigChange build() {
      return new TransitionConfigChange(this.id, this.transitionId, this.transitionConfigId, this.configChanges, this.timestamp);
    }

    public String toString() {
      return "TransitionConfigChange.TransitionConfigChangeBuilder(id=" + this.id + ", transitionId=" + this.transitionId + ", transitionConfigId=" + this.transitionConfigId + ", configChanges=" + this.configChanges + ", timestamp=" + this.timestamp + ")";
    }
  }
}
