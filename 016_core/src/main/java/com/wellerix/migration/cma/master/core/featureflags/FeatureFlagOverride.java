package com.wellerix.migration.cma.master.core.featureflags;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Persisted record of an operator-set value for a feature flag.
 * A row here means the flag has been explicitly overridden away from its default.
 */
@Entity
@Table(name = "feature_flag_override")
@NoArgsConstructor
@Getter
@Setter
class FeatureFlagOverride {

    /**
     * The full namespaced key is the primary key, so a flag has at most one override row and
     * saving again updates it.
     */
    @Id
    @Column(name = "flag_key", length = 255, nullable = false)
    private String key;

    @Column(name = "flag_value", length = 1000, nullable = false)
    private String value;

    @Column(name = "updated_at", nullable = false)
    private Instant updatedAt;

    @Column(name = "updated_by", length = 255)
    private String updatedBy;

    /**
     * Runs before insert and update, so any updatedAt set by a caller is overwritten.
     */
    @PrePersist
    @PreUpdate
    void touch() {
        this.updatedAt = Instant.now();
    }
}
