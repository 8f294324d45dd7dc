package com.wellerix.migration.cma.commons.domain.sources.endpoints;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One value of a named endpoint (for example a NameNode address) of a source cluster. An endpoint
 * with several values has one row per value, numbered by orderId from 0.
 */
@Entity
@IdClass(SourceClusterEndpointPK.class)
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SourceClusterEndpoint {
    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    private String name;
    @Id
    private Long orderId;

    @Column(name = "endpointValue", columnDefinition = "TEXT")
    private String value;
}
