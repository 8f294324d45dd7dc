package com.wellerix.migration.cma.master.commons.domain.servers;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A known server instance of a cluster type, offered when a managed cluster of that type is created: its name and API URL.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class ServerInstanceDefinition {
    private String name;
    private String apiUrl;
}
