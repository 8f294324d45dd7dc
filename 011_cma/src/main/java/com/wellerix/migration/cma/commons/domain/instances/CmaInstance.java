/*
 * JPA entity for one instance, keyed by a string id, with its type and status stored as enum
 * constant names.
 */
package com.wellerix.migration.cma.commons.domain.instances;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class CmaInstance {

    @Id
    private String id;
    private String instanceUrl;
    private String instanceGrpcUrl;
    private String hostname;
    private Integer grpcPort;
    @Enumerated(EnumType.STRING)
    private CmaInstanceType instanceType;
    @Enumerated(EnumType.STRING)
    private CmaInstanceStatus status;
    private String statusMessage;
    private String managedServerUrl;
    /**
     * Unlike grpcPort, this is a primitive, so an unset value is 0 rather than null; likewise,
     * autoConfigureSsh defaults to false.
     */
    private int sshPort;
    private boolean autoConfigureSsh;
}
