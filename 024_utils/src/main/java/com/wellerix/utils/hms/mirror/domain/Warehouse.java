package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

/**
 * Target warehouse directories for external and managed tables (full URIs or paths on the target
 * namespace).
 */
@Data
public class Warehouse {
    private String externalDirectory;
    private String managedDirectory;
}
