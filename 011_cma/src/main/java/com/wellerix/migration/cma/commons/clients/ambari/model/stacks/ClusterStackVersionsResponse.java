/*
 * Holds the stack versions Ambari lists for a cluster: the href inherited from BaseResponse plus
 * one item per version.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.stacks;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * An Ambari collection resource: the ClusterStackVersionResponse items it lists.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ClusterStackVersionsResponse extends BaseResponse {
    /**
     * Null when the answer has no items key. Equality compares this list and the inherited href,
     * because callSuper is true.
     */
    private List<ClusterStackVersionResponse> items;
}
