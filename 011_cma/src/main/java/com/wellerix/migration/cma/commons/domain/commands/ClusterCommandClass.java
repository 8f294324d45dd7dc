/*
 * Stores a cluster command class by id and name, together with the command types that point to it.
 * Equality follows the entity id and the real class behind a Hibernate proxy.
 */
package com.wellerix.migration.cma.commons.domain.commands;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.proxy.HibernateProxy;

@AllArgsConstructor
@Data
@NoArgsConstructor
@Builder
@Entity
public class ClusterCommandClass implements Serializable {
    @Id
    private String id;
    private String name;

    @ToString.Exclude
    @OneToMany(mappedBy = "clusterCommandClass")
    private List<ClusterCommandType> clusterCommandTypes;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // Unwrapping proxies lets a lazy-loaded proxy compare equal to the loaded entity of the
        // same class and id.
        Class<?> oEffectiveClass = o instanceof HibernateProxy oHibernateProxy ? oHibernateProxy.getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy thisHibernateProxy ? thisHibernateProxy.getHibernateLazyInitializer().getPersistentClass() : getClass();

        if (thisEffectiveClass != oEffectiveClass) {
            return false;
        }

        ClusterCommandClass that = (ClusterCommandClass) o;
        // Two instances without an id are never equal unless they are the same object.
        return getId() != null && Objects.equals(getId(), that.getId());
    }

    @Override
    public int hashCode() {
        // Hashes on the class alone, so the value stays fixed when the id is assigned on save;
        // every instance of the class lands in one bucket.
        return this instanceof HibernateProxy thisHibernateProxy ? thisHibernateProxy.getHibernateLazyInitializer().getPersistentClass()
                .hashCode() : getClass().hashCode();
    }
}
