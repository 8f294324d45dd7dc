/*
 * Stores a command execution against a target under discriminator value TARGET. The cluster type
 * and cluster id the parent expects are derived from the embedded TargetPK and the TargetTypeId
 * enum.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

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

@Entity
@DiscriminatorValue("TARGET")
@ToString
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class TargetCommandExecution extends ClusterCommandExecution {

    @Embedded
    private TargetPK targetId;

    /**
     * Stored by constant name, so reordering the enum does not change saved rows.
     */
    @Enumerated(EnumType.STRING)
    private TargetTypeId targetTypeId;

    @Override
    public String getClusterTypeId() {
        // Throws NullPointerException when targetTypeId is null.
        return targetTypeId.name();
    }

    @Override
    public String getClusterId() {
        // Without a key there is no cluster id, so this fails with an ApiException naming the row
        // id.
        if (targetId == null) {
            throw new ApiException("Missing targetId in TargetCommandExecution(id: %d)".formatted(id));
        }
        // Built by TargetPK.toString. For example, server 7 and cluster "prod-east" give
        // "7_prod_east".
        return targetId.toString();
    }
}
