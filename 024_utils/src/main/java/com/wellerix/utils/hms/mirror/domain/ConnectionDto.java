package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

/**
 * One side's connection. The engine reads its file-system namespace through the HCFS profile key.
 */
@Data
public class ConnectionDto {
    private PlatformType platformType;
    private boolean createIfNotExists;
    private String hcfsConfigProfileKey;
}
