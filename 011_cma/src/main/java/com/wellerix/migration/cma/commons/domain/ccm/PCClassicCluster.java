/*
 * JPA entity keyed by an embedded SourceClusterPK that stores a crn and a name. Lombok generates
 * its constructors, builder, accessors, equals and hashCode.
 */
package com.wellerix.migration.cma.commons.domain.ccm;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@Entity
public class PCClassicCluster {

    @EmbeddedId
    private SourceClusterPK sourceClusterId;

    private String crn;

    private String name;

}
