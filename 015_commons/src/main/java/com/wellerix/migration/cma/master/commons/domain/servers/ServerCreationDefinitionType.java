/*
 * Values for ServerCreationDefinition's option: create a new server or reuse an existing one.
 */
package com.wellerix.migration.cma.master.commons.domain.servers;

public enum ServerCreationDefinitionType {
    NEW_SERVER,
    EXISTING_SERVER;
}
