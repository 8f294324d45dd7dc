/*
 * Composite key for NodeLocationMap. Lombok Data supplies the equals and hashCode that JPA uses to
 * compare keys.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NodeLocationMapPK  implements Serializable {
	
	private Long nodeLocationId;

	private Long planId;

	private Integer planVersionNo;
}
