/*
 * Wraps one Ambari host resource: the href from BaseResponse plus the host record read from its
 * nested key.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.hosts;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash code include the inherited href. The builder and the all-args constructor
 * cover only host, so href is set through its setter.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class HostResponse extends BaseResponse {
    /**
     * Ambari nests the host under a capitalized "Hosts" key.
     */
    @JsonProperty("Hosts")
    private Host host;
}
