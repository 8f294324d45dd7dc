/*
 * An abstract mapped superclass with no table of its own, giving subclass entities a three-part
 * identity of server id, cluster id and name, mapped through the TargetClusterDataPK id class.
 */
package com.wellerix.migration.cma.commons.domain.targets.data;

import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.MappedSuperclass;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@MappedSuperclass
@IdClass(TargetClusterDataPK.class)
public abstract class TargetClusterData {
    @Id
    private Long targetServerId;

    @Id
    private String clusterId;

    @Id
    private String name;
}
