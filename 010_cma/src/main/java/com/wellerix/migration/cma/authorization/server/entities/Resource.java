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
 * A protected REST resource (a controller of this server, the master or the agent) with the type
 * of program it belongs to and the scopes it declares.
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table
public class Resource {
        @Id
        private String name;
        /**
         * One of ResourceService.RESOURCE_TYPES: auth, server or agent.
         */
        private String type;
        /**
         * Child scope rows link back to this resource through the RESOURCE_NAME column.
         */
        @MappedCollection(idColumn = "RESOURCE_NAME")
        private Set<ResourceScope> scopes;
        /**
         * Optimistic lock: zero marks a new row; a stale value fails the update.
         */
        @Version
        private int version;
}
