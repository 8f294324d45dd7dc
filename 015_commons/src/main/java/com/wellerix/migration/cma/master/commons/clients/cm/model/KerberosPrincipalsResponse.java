package com.wellerix.migration.cma.master.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A list of Kerberos principal names under "items": read from the principal list and sent as the
 * body of the keytab request.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class KerberosPrincipalsResponse {
    private List<String> items;
}
