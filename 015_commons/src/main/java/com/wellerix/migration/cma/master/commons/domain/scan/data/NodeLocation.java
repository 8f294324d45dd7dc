package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A file or directory scanned on a node's local file system, stored in fs_location with
 * storageProtocolType NODE.
 */
@Getter
@Setter
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Entity
@DiscriminatorValue(value = "NODE")
public class NodeLocation extends BaseLocation {
}
