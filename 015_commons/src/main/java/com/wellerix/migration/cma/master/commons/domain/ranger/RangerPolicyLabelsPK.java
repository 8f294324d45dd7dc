/*
 * Composite key for RangerPolicyLabels. Its field names and types must match that entity's three
 * @Id fields, and the generated equals and hashCode compare all three.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
public class RangerPolicyLabelsPK implements Serializable {

	private Long labelId;
	private Integer labelVersionNo;
	private Long rangerPolicyId;

}
