/*
 * A filesystem change event for a bucket namespace, told apart from other FsChangeEvent kinds by
 * the BUCKET_NAMESPACE discriminator. It links to the stored namespace row by bucketNamespaceId.
 * getPayloadEntity turns the event's JSON payload into a BucketNamespace the first time it is
 * needed and caches the result.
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

@Entity
@DiscriminatorValue("BUCKET_NAMESPACE")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
public class BucketNamespaceChangeEvent extends FsChangeEvent {

    private Long bucketNamespaceId;

    /**
     * Neither persisted nor serialized; volatile so other threads see an entity cached under the
     * lock.
     */
    @Transient
    @JsonIgnore
    private volatile BucketNamespace payloadEntity;

    /**
     * Read-only view of the row named by bucketNamespaceId; set that id to change the link, since
     * this mapping is never written.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "bucketNamespaceId",
            referencedColumnName = "id", insertable = false, updatable = false)
    private BucketNamespace bucketNamespace;

    public BucketNamespace getPayloadEntity() {
        // The lock is taken only while nothing is cached and a payload exists. A null payload
        // returns null, and a later call deserializes once the payload is set.
        if ( payloadEntity == null && getPayload() != null ){
            synchronized (this){
                if (payloadEntity == null ){
                    payloadEntity = JsonUtils
                            .deserializePayload(getPayload(), BucketNamespace.class);
                }
            }
        }
        return payloadEntity;
    }
}
