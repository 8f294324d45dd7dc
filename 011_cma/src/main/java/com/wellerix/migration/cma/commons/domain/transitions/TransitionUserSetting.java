/*
 * Stores the value a user gave to one setting of one transition, keyed by setting key and
 * transition id through TransitionUserSettingPK. The row also holds the transition type and the
 * two cluster types. Together with the key, these pick the shared setting definition. Both
 * relations are read-only, so the row's own columns are the only way to change what they point to.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder(toBuilder = true)
@ToString
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@IdClass(TransitionUserSettingPK.class)
public class TransitionUserSetting {
  @Id
  private String settingKey;

  @Id
  private Long transitionId;

  @Column(columnDefinition = "TEXT")
  private String settingValue;

  private String serviceDisplayName;

  /**
   * Stored as the enum constant's name and also used as one of the four join columns to the
   * definition. Rows written under a renamed constant would no longer map.
   */
  @Enumerated(EnumType.STRING)
  private TransitionTypes transitionTypeId;

  /**
   * Together with settingKey and transitionTypeId, these must match a definition row for
   * transitionUserSettingDef to resolve to it.
   */
  private String sourceClusterType;
  private String targetClusterType;


  // Relations. Every transition of the same type and cluster types shares the definition, so the
  // link is many-to-one (a one-to-one link would make the definition's key unique per setting row).
  @ManyToOne
  @JoinColumns({
      @JoinColumn(name = "settingKey", referencedColumnName = "settingKey",
                  insertable = false, updatable = false),
      @JoinColumn(name = "transitionTypeId", referencedColumnName = "transitionTypeId",
                  insertable = false, updatable = false),
      @JoinColumn(name = "sourceClusterType",
                  referencedColumnName = "sourceClusterType",
                  insertable = false, updatable = false),
      @JoinColumn(name = "targetClusterType",
                  referencedColumnName = "targetClusterType",
                  insertable = false, updatable = false)
  })
  private TransitionUserSettingDef transitionUserSettingDef;

  /**
   * Read-only view of the owning transition; set transitionId to change which transition the row
   * belongs to.
   */
  @ManyToOne
  @JoinColumn(name = "transitionId",
              referencedColumnName = "id",
              insertable = false,
              updatable = false)
  private Transition transition;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Hibernate.getClass resolves a lazy proxy to its entity class, so a proxy passes the class
    // check that getClass would fail.
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
      return false;
    }

    TransitionUserSetting that = (TransitionUserSetting) o;
    // A row with a null key part is equal only to itself, through the identity check above.
    return settingKey != null && Objects.equals(settingKey, that.settingKey)
        && transitionId != null && Objects.equals(transitionId, that.transitionId);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal rows hash alike. Changing a key
    // part after adding the row to a hash set strands the entry.
    return Objects.hash(transitionId, settingKey);
  }

  @Transient
  public TransitionUserSettingPK getId() {
    // Builds a new key object on each call; @Transient stops JPA from mapping the getter as a
    // property.
    return new TransitionUserSettingPK(this.settingKey, this.transitionId);
  }
}
