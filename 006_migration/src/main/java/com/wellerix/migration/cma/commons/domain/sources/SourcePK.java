package com.wellerix.migration.cma.commons.domain.sources;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite key of a source server id and a source cluster id.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SourcePK implements Serializable {

    private Long sourceServerId;
    private String sourceClusterId;

}
