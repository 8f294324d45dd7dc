/*
 * JPA entity for a group of cluster types, keyed by a ClusterTypeClassId stored by name, with
 * display names and icons for the group and its servers. ClusterType rows point here through their
 * classId column. Equality and hashing follow the same proxy-aware identifier and class rules as
 * ClusterType.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.proxy.HibernateProxy;

@Entity
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterTypeClass {

    /**
     * Stored as the enum name; this is the column ClusterType.typeClass joins on by value.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private ClusterTypeClassId classId;

    private String name;

    private String svgIcon;

    private String serverName;

    private String serverSvgIcon;

    /**
     * Compares by identifier, resolving Hibernate proxies to their persistent class.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        Class<?> oEffectiveClass = o instanceof HibernateProxy
                ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass()
                : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy
                ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass()
                : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        ClusterTypeClass that = (ClusterTypeClass) o;
        // A null classId means unequal to everything except the same instance.
        return getClassId() != null &&
               Objects.equals(getClassId(), that.getClassId());
    }

    @Override
    public final int hashCode() {
        // Hash depends only on the class, so it stays fixed when classId is set later, and equal
        // objects always share it.
        return this instanceof HibernateProxy
                ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass().hashCode()
                : this.getClass().hashCode();
    }

}
