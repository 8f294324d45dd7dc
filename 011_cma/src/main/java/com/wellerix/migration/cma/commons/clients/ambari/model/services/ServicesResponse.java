/*
 * Holds one Ambari service listing: the href inherited from BaseResponse plus the service
 * resources listed under items.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.services;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * An Ambari collection resource: the ServiceResponse items it lists.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ServicesResponse extends BaseResponse {
    /**
     * Null when the answer has no items key. The builder and the all-args constructor set only
     * this list, never href.
     */
    private List<ServiceResponse> items;
}
