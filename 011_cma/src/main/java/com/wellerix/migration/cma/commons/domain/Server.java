/*
 * Base JPA entity for servers. All subtypes share one table and are told apart by a server_type
 * string column. Each subtype supplies its own credential set. The password comes from the first
 * SERVER-type credential in that set, or is null when there is no such credential or the set is
 * null.
 */
package com.wellerix.migration.cma.commons.domain;

import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialType;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.Transient;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@AllArgsConstructor
@NoArgsConstructor
@Data
@SuperBuilder
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "server_type", discriminatorType = DiscriminatorType.STRING)
public abstract class Server {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    @Column(columnDefinition = "TEXT")
    protected String serverUrl;

    protected String username;

    /**
     * Credentials whose name column equals serverUrl, mapped in each kind of server: a source and
     * a target server of the same URL must not share one collection.
     */
    public abstract Set<Credential> getCredentials();

    /**
     * The password is derived, not stored. For example, given credentials of types COMMON and
     * SERVER, it returns the SERVER credential's secret key.
     */
    @Transient
    public String getPassword() {
        return getCredential().map(Credential::getSecretKey)
                .orElse(null);
    }

    /**
     * findFirst over a Set follows that set's iteration order. With several SERVER credentials,
     * which one is picked depends on that order.
     */
    private Optional<Credential> getCredential() {
        return Optional.ofNullable(getCredentials())
                .orElse(Collections.emptySet())
                .stream()
                .filter(credential -> credential.getType() == CredentialType.SERVER)
                .findFirst();
    }
}
