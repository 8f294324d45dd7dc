/*
 * JPA entity keyed by a name plus a CredentialType, with both enum fields stored as constant
 * names. Equality, hashing and getId all rest on that same key pair, and the hand-written final
 * equals and hashCode take the place of the Lombok-generated ones.
 */
package com.wellerix.migration.cma.commons.domain.credentials;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.proxy.HibernateProxy;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(CredentialPK.class)
public class Credential {
    @Id
    private String name;

    /**
     * Stored as the constant's name, so renaming a CredentialType constant stops existing rows
     * from loading.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private CredentialType type;

    private String accessKey;

    @Column(columnDefinition = "TEXT")
    private String secretKey;

    @Enumerated(EnumType.STRING)
    private CredentialStoreType storeType;

    // Compares the persistent classes so that Hibernate proxies match their entities.
    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        Class<?> oEffectiveClass = o instanceof HibernateProxy
                ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass()
                : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy
                ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass()
                : getClass();
        if (thisEffectiveClass != oEffectiveClass)
            return false;
        Credential that = (Credential) o;
        // An entity whose name or type is still null equals only itself, even when another
        // instance has the same null values.
        return getName() != null &&
               Objects.equals(getName(), that.getName()) &&
               getType() != null &&
               Objects.equals(getType(), that.getType());
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always share a hash.
        return Objects.hash(getName(), getType());
    }

    /**
     * Marked transient so JPA does not map it as a column; builds a new key object on each call.
     */
    @Transient
    public CredentialPK getId() {
        return CredentialPK.builder().name(name).type(type).build();
    }
}
