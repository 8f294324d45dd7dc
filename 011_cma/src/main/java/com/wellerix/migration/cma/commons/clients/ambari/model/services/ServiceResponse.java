/*
 * Wraps one service record: the ServiceInfo JSON object is read into a Service, next to the fields
 * inherited from BaseResponse.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.services;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ServiceResponse extends BaseResponse {
    @JsonProperty("ServiceInfo")
    private Service service;
}
