/*
 * Stores a named credential whose identity is the pair of name and credential type, together with
 * its access key, secret key and the kind of store holding them. JPA maps the two @Id fields
 * through the CredentialPK id class, and getId rebuilds that key from them on each call. Equality
 * and hashing use the same pair, so an entity compares by its key.
 */
package com.wellerix.migration.cma.master.commons.domain.credentials;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.proxy.HibernateProxy;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(CredentialPK.class)
@Builder
@ToString
public class Credential {
    @Id
    private String name;
    @Id
    @Enumerated(EnumType.STRING)
    private CredentialType type;
    /**
     * Excluded from the generated toString, as is secretKey, so printing an entity leaves out the
     * key material.
     */
    @ToString.Exclude
    private String accessKey;
    @ToString.Exclude
    @Column(columnDefinition = "TEXT")
    private String secretKey;
    @NotNull
    @Enumerated(EnumType.STRING)
    private CredentialStoreType storeType;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Hibernate proxies are unwrapped to their persistent class, so a lazy proxy and a loaded
        // entity for the same row can be equal.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        Credential credential = (Credential) o;
        // An entity whose name or type is still null equals only itself.
        return getName() != null &&
                Objects.equals(getName(), credential.getName()) && getType() != null &&
                Objects.equals(getType(), credential.getType());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(getName(), getType());
    }

    @Transient
    public CredentialPK getId() {
        return CredentialPK.builder().name(this.name).type(this.type).build();
    }
}
