package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One side's connection. The engine reads its file-system namespace through the HCFS profile key;
 * the web program also keeps how to reach HiveServer2 and, optionally, the metastore database.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConnectionDto {
    private String key;
    private String name;
    private String description;
    private PlatformType platformType;
    private boolean createIfNotExists;
    private String hcfsConfigProfileKey;
    private String hs2Uri;
    private String hs2Username;
    private String hs2Password;
    private Map<String, String> hs2ConnectionProperties;
    private Map<String, String> hs2PoolProperties;
    private String hs2KerberosCredentialKey;
    private boolean hs2Connected;
    private String metastoreDirectUri;
    private String metastoreDirectType;
    private String metastoreDirectUsername;
    private String metastoreDirectPassword;
    private Map<String, String> metastoreDirectConnectionProperties;
    private LocalDateTime created;
    private LocalDateTime modified;
}
