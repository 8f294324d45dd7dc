/*
 * Composite key for JobCommandResultStep, matching its three @Id fields by name and type; @Data
 * derives equals and hashCode from all three values.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Data
public class JobCommandResultStepPK implements Serializable {
    private Long jobCommandResultId;
    // compared after the other key parts
    @EqualsAndHashCode.Include(rank = -1)
    private String index;
    private Long rmPolicyId;
}
