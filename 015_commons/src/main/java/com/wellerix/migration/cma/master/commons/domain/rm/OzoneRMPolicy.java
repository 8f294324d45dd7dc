/*
 * JPA subclass of RMPolicy, stored under the discriminator value "ozone", that ties a policy to a
 * root Ozone location, a set of further locations and a base and a current source snapshot. The
 * root location and both snapshots are read-only views over id columns, so changing them means
 * writing those ids rather than assigning the objects. Only the locations set is written through
 * its own join table. Equality uses the id and the real entity class, with Hibernate proxies
 * unwrapped.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;

import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

@Entity
@DiscriminatorValue("ozone")
@SuperBuilder
@NoArgsConstructor
@Getter
@Setter
public class OzoneRMPolicy extends RMPolicy {

    // Raw location id; rootLocation is mapped read-only over the same column.
    Long fsLocationId;
    /**
     * Kept out of JSON and read-only: assigning a different location here is not saved, so set
     * fsLocationId instead.
     */
    @JsonIgnore
    @OneToOne
    @JoinColumn(name="fsLocationId", referencedColumnName="id", insertable=false, updatable=false)
    private OzoneLocation rootLocation;

    /**
     * Owning side of the join table, so adding or removing entries here changes the
     * OZONE_RM_POLICY_LOCATIONS rows. It is serialized as the managed side of a Jackson reference
     * pair.
     */
    @JsonManagedReference
    @ManyToMany
    @JoinTable(
            name = "OZONE_RM_POLICY_LOCATIONS",
            joinColumns = @JoinColumn(name = "rm_policy_id"),
            inverseJoinColumns = @JoinColumn(name = "ozone_location_id"))
    private Set<OzoneLocation> locations;

    /**
     * Read-only over sourceBaseSnapshotId: assigning a snapshot here does not change the stored
     * id.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name="sourceBaseSnapshotId", referencedColumnName="id", insertable=false, updatable=false)
    private OzoneSnapshot sourceBaseSnapshot;
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name="sourceCurrentSnapshotId", referencedColumnName="id", insertable=false, updatable=false)
    private OzoneSnapshot sourceCurrentSnapshot;

   @Override
    public final boolean equals(Object o) {
        // The same reference is equal even before an id exists.
        if (this == o) return true;
        if (o == null) return false;
        // Unwraps proxies to their persistent class, so a lazy proxy and its loaded entity compare
        // as the same class.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        OzoneRMPolicy that = (OzoneRMPolicy) o;
        // Unsaved entities with a null id are never equal to any other instance.
        return getId() != null && Objects.equals(getId(), that.getId());
    }

    @Override
    public final int hashCode() {
        // Depends only on the class, so the hash does not change when the id is assigned on save,
        // at the cost of all instances sharing one bucket.
        return this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass().hashCode() : getClass().hashCode();
    }
}
