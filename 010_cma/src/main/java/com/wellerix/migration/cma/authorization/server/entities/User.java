package com.wellerix.migration.cma.authorization.server.entities;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Version;
import org.springframework.data.relational.core.mapping.MappedCollection;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A user of CMA Auth. The table is CMA_USER because USER is an SQL keyword. EXTERNAL users (LDAP,
 * OIDC) are stored with an empty password and only get their roles from here.
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table("CMA_USER")
public class User {
        @Id
        private String name;
        /**
         * Encoded with the delegating password encoder, so it carries its "{id}" prefix.
         */
        private String password;
        private boolean enabled;
        private AuthType authType;
        /**
         * Child role rows link back to this user through the USER_NAME column.
         */
        @MappedCollection(idColumn = "USER_NAME")
        private Set<UserRole> roles;
        /**
         * Optimistic lock: zero marks a new row; a stale value fails the update.
         */
        @Version
        private int version;
}
