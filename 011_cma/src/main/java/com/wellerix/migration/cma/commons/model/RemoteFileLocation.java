/*
 * Lombok data holder pairing pathNoPrefix with hostUrl, built through one constructor.
 */
package com.wellerix.migration.cma.commons.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RemoteFileLocation {
    private String pathNoPrefix;
    private String hostUrl;
}
