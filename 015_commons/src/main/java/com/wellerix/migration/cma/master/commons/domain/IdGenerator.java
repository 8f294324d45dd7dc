/*
 * JPA entity for table cma_id_generator, keyed by a name and holding the last value generated
 * under that name; identity rests on the name alone, with Hibernate proxies unwrapped to their
 * persistent class.
 */
package com.wellerix.migration.cma.master.commons.domain;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.proxy.HibernateProxy;

@Entity
@Table(name = "cma_id_generator")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class IdGenerator {

    @Id
    private String name;

    @Column(name = "last_generated_value")
    private Long lastValue;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // A lazy proxy's runtime class is a generated subclass, so both sides are compared by
        // persistent class instead.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        IdGenerator that = (IdGenerator) o;
        // An instance whose name is null equals only itself.
        return getName() != null && Objects.equals(getName(), that.getName());
    }

    @Override
    public final int hashCode() {
        // The hash uses only the class, so it stays stable if the name is assigned after the
        // object enters a hash set.
        return this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass().hashCode() : getClass()
                .hashCode();
    }
}
