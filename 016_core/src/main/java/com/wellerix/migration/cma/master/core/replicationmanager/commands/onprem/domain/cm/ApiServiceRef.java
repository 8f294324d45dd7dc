/*
 * Holds a service reference as six nullable strings. Lombok generates the builder, both
 * constructors, getters, setters and toString. Jackson skips unknown JSON properties when reading
 * it.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiServiceRef {
    private String peerName;
    private String clusterName;
    private String serviceName;
    private String serviceDisplayName;
    private String serviceType;
    private String clusterDisplayName;
}
