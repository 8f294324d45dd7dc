/*
 * Service component response that keeps only its "href" and "host_components" keys. Each listed
 * host component in turn keeps only its own href and HostRoles.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.components;

import com.wellerix.migration.am2cm.server.ambari.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIncludeProperties({"href", "host_components"})
public class ServiceComponentInfoResponse extends BaseResponse {

  // Snake_case naming maps this field to "host_components". The list is null when the key is
  // absent.
  private List<HostComponent> hostComponents;

  @Data
  @JsonIncludeProperties({"href", "HostRoles"})
  public static class HostComponent {

    private String href;
    // HostComponent has no naming strategy of its own, so without this name Jackson would expect
    // "hostRole".
    @JsonProperty("HostRoles")
    private HostRole hostRole;
  }
}
