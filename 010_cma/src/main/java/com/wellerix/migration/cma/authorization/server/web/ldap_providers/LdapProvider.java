/*
 * Holds one LDAP server configuration as a Spring Data relational row keyed by provider name, with
 * connection, bind, user-search and group-search settings and an enabled flag. Lombok generates
 * the accessors, constructors and builder.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import static lombok.AccessLevel.PRIVATE;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Version;
import org.springframework.data.relational.core.mapping.Table;

@FieldDefaults(level = PRIVATE)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@Table
public class LdapProvider implements Serializable {
    @Id
    String providerName;
    String url;
    String baseDn;
    String bindDn;
    String bindPassword;
    @Builder.Default
    boolean anonymousReadOnly = false;
    String userDn;
    String userSearchDn;
    String userFilterDn;
    String groupSearchDn;
    String groupFilterDn;
    @Builder.Default
    boolean groupSearchSubtree = false;
    @Builder.Default
    boolean enabled = false;
    /**
     * Spring Data increments this on each save and rejects an update carrying a stale value.
     * Because the name is assigned by hand, a null version marks the row as new, which decides
     * insert versus update.
     */
    @Version
    Integer version;
}
