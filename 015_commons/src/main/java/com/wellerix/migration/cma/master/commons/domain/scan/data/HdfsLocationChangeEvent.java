/*
 * Change event for an HDFS location, stored under the HDFS_LOCATION discriminator. It decodes its
 * JSON payload into an HdfsLocation on first access and caches that object per instance.
 */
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

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@DiscriminatorValue(value = "HDFS_LOCATION")
public class HdfsLocationChangeEvent extends FsChangeEvent   {
 
    /**
     * The writable link column; hdfsLocation reads the same column but is not insertable or
     * updatable, so change the link here.
     */
    private Long locationId;
    
	/**
	 * Not persisted or serialized. Volatile so that a thread passing the unlocked null check sees
	 * a fully built object.
	 */
	@Transient
	@JsonIgnore
	private volatile HdfsLocation payloadEntity;

	// Lazily deserializes the payload once, guarded by double-checked locking
	public HdfsLocation getPayloadEntity() {
		// While the payload is null this returns null without locking, and it checks again on
		// every call.
		if (this.payloadEntity == null && getPayload() != null) {
			synchronized (this) {
				// Checked again under the lock so that two racing threads deserialize only once.
				if (this.payloadEntity == null) {
					this.payloadEntity = JsonUtils.deserializePayload(getPayload(), HdfsLocation.class);
				}
			}
		}
		return this.payloadEntity;
	}

    /**
     * Target of mappedBy "hdfsLocation" in HdfsLocation; renaming this field breaks that
     * mapping.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "locationId", referencedColumnName = "id", insertable = false, updatable = false)
    @JsonIgnore
    private HdfsLocation hdfsLocation;

    }
