package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A pending or completed change (create, rename, delete) of a snapshot. The payload holds the
 * snapshot's new state as JSON.
 */
@Entity
@DiscriminatorValue("SNAPSHOT")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
public class SnapshotChangeEvent extends FsChangeEvent {

    private Long snapshotId;

    @Transient
    @JsonIgnore
    private volatile BaseSnapshot payloadEntity;

    /**
     * Target of mappedBy "baseSnapshot" in BaseSnapshot; read-only view of snapshotId.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "snapshotId", referencedColumnName = "id", insertable = false, updatable = false)
    private BaseSnapshot baseSnapshot;

    /**
     * Lazily deserializes the payload once; stays null while the payload is null.
     */
    public BaseSnapshot getPayloadEntity() {
        if (payloadEntity == null && getPayload() != null) {
            synchronized (this) {
                if (payloadEntity == null) {
                    payloadEntity = JsonUtils.deserializePayload(getPayload(), BaseSnapshot.class);
                }
            }
        }
        return payloadEntity;
    }
}
