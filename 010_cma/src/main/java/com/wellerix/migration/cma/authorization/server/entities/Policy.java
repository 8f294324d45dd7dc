/*
 * Spring Data relational aggregate keyed by its name, holding a resource name and a set of scope
 * rows it owns; Lombok generates accessors, field-wise equality, a builder and both constructors.
 */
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

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table
public class Policy {
        @Id
        private String name;
        private String resourceName;
        /**
         * Scope rows sit in their own table and refer back to the policy through POLICY_NAME, and
         * they are rewritten whenever the policy is saved.
         */
        @MappedCollection(idColumn = "POLICY_NAME")
        private Set<PolicyScope> scopes;
        /**
         * Optimistic-locking counter: saving with a stale version fails.
         */
        @Version
        private int version;
}
