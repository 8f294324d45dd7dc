package com.wellerix.migration.cma.commons.domain.scan.workload;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * The value a transition gives to a property of an Oozie job.
 */
@NoArgsConstructor
@SuperBuilder
@ToString(callSuper = true)
@Entity
@DiscriminatorValue("TRANSITION")
public class OozieTransitionJobProperty extends OozieJobProperty {
}
