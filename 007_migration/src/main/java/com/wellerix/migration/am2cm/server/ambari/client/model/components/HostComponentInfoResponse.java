/*
 * Host component response model. Jackson keeps only the "HostRoles" and "metrics" properties and
 * ignores every other key. "metrics" has no field here, so listing it lets a subclass bind that
 * key.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.components;

import com.wellerix.migration.am2cm.server.ambari.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonIncludeProperties({"HostRoles", "metrics"})
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class HostComponentInfoResponse extends BaseResponse {

  // The explicit name overrides the snake_case strategy, which would otherwise expect "host_role".
  @JsonProperty("HostRoles")
  private HostRole hostRole;
}
