/*
 * Persisted command execution for a source cluster, stored under discriminator value SOURCE in the
 * ClusterCommandExecution hierarchy. It answers the inherited cluster type and cluster id queries
 * from its own embedded source key and source type, so both answers depend on those two fields
 * being set.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuperBuilder
@Entity
@DiscriminatorValue("SOURCE")
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SourceCommandExecution extends ClusterCommandExecution {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceCommandExecution.class);

    @Embedded
    private SourcePK sourceId;

    @Enumerated(EnumType.STRING)
    private SourceTypeId sourceTypeId;

    @Override
    public String getClusterTypeId() {
        // Throws NullPointerException if sourceTypeId was never set.
        return sourceTypeId.name();
    }

    @Override
    public String getClusterId() {
        // Fails with ApiException naming the execution id instead of returning null; otherwise the
        // id is SourcePK's normalized string, e.g. server 7 and cluster "cluster-a" give
        // "7_cluster_a".
        if (sourceId == null) {
            throw new ApiException("Missing sourceId in SourceCommandExecution(id: %d)".formatted(id));
        }
        return sourceId.toString();
    }
}
