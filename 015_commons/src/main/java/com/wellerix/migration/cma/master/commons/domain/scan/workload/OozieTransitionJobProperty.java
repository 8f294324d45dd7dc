package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A transition's own copy of an Oozie job property, whose value the user may change for the
 * target.
 */
@Entity
@DiscriminatorValue("TRANSITION")
@SuperBuilder
@NoArgsConstructor
public class OozieTransitionJobProperty extends OozieJobProperty {
}
