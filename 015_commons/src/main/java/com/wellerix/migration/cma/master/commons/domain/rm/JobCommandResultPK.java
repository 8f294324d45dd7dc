/*
 * Composite key for JobCommandResult whose fields match its two @Id fields by name and type; @Data
 * gives value-based equals and hashCode.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Data
public class JobCommandResultPK implements Serializable {
    private Long id;
    private Long rmPolicyId;
}
