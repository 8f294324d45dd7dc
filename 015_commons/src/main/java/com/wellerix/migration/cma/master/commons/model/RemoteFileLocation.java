package com.wellerix.migration.cma.master.commons.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stores a path without its prefix together with the host URL.
 */
@Data
@AllArgsConstructor
public class RemoteFileLocation {
    private String pathNoPrefix;
    private String hostUrl;
}
