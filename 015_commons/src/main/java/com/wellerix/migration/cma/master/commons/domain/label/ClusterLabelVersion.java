package com.wellerix.migration.cma.master.commons.domain.label;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A version of a cluster label; the tagged items of the version hang off LabelVersion.
 */
@Entity
@DiscriminatorValue("CLUSTER_LABEL")
@SuperBuilder
@NoArgsConstructor
@Getter
@Setter
public class ClusterLabelVersion extends LabelVersion {
}
