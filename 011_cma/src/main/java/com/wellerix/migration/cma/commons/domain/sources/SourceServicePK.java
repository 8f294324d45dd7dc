/*
 * Serializable three-field value whose Lombok-generated equals and hashCode compare all fields, as
 * JPA requires of a composite identifier class.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceServicePK implements Serializable {

    private Long sourceServerId;

    private String clusterId;

    private String serviceName;

}
