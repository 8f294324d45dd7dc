package com.wellerix.migration.cma.commons.clients.ambari.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Base of the Ambari REST responses: every resource carries the href it was read from. Keys a
 * model does not name are skipped.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {
    private String href;
}
