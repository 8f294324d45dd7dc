/*
 * Value object holding one cluster's Hadoop authentication settings. The scanner builds it through
 * the Lombok builder and uses it as the key of its configuration cache. The site-file constants
 * name the files HadoopUtils reads from hadoopConfFolder.
 */
package com.wellerix.migration.cma.master.core.scanner;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.io.Serializable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class HadoopAuthConfig implements Serializable {
    public static final String CORE_SITE_FILE_NAME = "core-site.xml";
    public static final String HDFS_SITE_FILE_NAME = "hdfs-site.xml";
    public static final String OZONE_SITE_FILE_NAME = "ozone-site.xml";
    public static final String KRB5_FILE_NAME ="krb5.conf";

    private ManagedClusterPK managedClusterId;
    private String hadoopConfFolder;
    private String hadoopPrincipalName;
    private String hadoopHostname;
    private String keytabFilePath;
    private String krb5ConfPath;
    private  String clusterVersion;
    private boolean isKerberized;
    /**
     * Left out of equals and hashCode, so stamping a new login time never changes a cached key's
     * hash or its match.
     */
    @EqualsAndHashCode.Exclude
    private Long lastAuthTime = 0L;
}
