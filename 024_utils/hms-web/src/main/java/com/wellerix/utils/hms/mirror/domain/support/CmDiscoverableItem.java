package com.wellerix.utils.hms.mirror.domain.support;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Something found in a cluster manager that can be imported: an HCFS profile (HDFS or Ozone) or a
 * HiveServer2 connection. Its id stays the same from one discovery to the next.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CmDiscoverableItem {

    public enum ItemType {
        HCFS_PROFILE,
        HS2_CONNECTION
    }

    public enum StorageType {
        HDFS,
        OZONE
    }

    private String id;
    private ItemType type;
    private String name;
    private String description;
    private String clusterName;
    private String clusterDisplayName;
    private String clusterVersion;
    private StorageType storageType;
    private boolean kerberized;
    private boolean exists;
    private String existingKey;
    private String parentId;
    private boolean zkBased;
    private String zkQuorum;
    private String zkNamespace;
    private String hs2Host;
}
