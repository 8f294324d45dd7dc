/*
 * Persists one Hive SQL script found on a source cluster, keyed by server id, cluster id and path,
 * and classifies that path so the script's target location can be computed.
 * getHiveSqlFileLocationType reads the path text and returns HDFS, LOCAL or REMOTE.
 * getTargetHdfsPath uses that type to pick an extractor. For local and remote scripts it then
 * joins the extracted part to a base path the caller supplies.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionLabelData;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@IdClass(HiveSQLFilePK.class)
@Table(name = "HIVE_SQL_FILE")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@Builder
public class HiveSQLFile {
    // hdfs://[host:port]/path, group 3 holds the path
    private static final Pattern HDFS_PATH_PATTERN = Pattern.compile("(^hdfs://([^/]+)?)(/.*)$");
    // host:/path
    private static final Pattern REMOTE_PATH_PATTERN = Pattern.compile("^([\\d\\w\\.-]+):(/.*)$");
    private static final String HDFS_PREFIX = "hdfs://";
    private static final String LOCAL_PREFIX = "local:";

    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    @Column(columnDefinition = "TEXT")
    private String path;
    @Column(columnDefinition = "TEXT")
    private String workingFilePath;
    @Column(columnDefinition = "TEXT")
    private String content;
    private Long rmPolicyId;
    private Long initialChecksum;
    private Boolean changed;
    private Long lastTransitionId;
    @Column(columnDefinition = "TEXT")
    private String transitionFilePath;
    @ManyToMany(mappedBy = "hiveSQLFiles", fetch = FetchType.EAGER)
    @JsonIgnore
    Set<Label> labels;
    /**
     * Excluded from toString, so printing an entity does not walk this lazy association.
     */
    @OneToMany(mappedBy = "hiveSQLFile")
    @JsonIgnore
    @ToString.Exclude
    List<HiveStatement> hiveStatements;
    @OneToMany(mappedBy = "hiveSQLFile")
    @ToString.Exclude
    List<HiveSqlFileTable> hiveSqlFileTables;
    @ManyToMany(mappedBy = "hiveSQLFiles")
    @JsonIgnore
    @ToString.Exclude
    Set<TransitionLabelData> transitionLabelData;

    @Transient
    public boolean isReadyForTransition() {
        // A file is due for transition when it is marked changed or has never been transitioned,
        // that is, when no lastTransitionId is recorded.
        return changed == Boolean.TRUE || lastTransitionId == null;
    }

    @Transient
    public String getTargetHdfsPath(
            String localHiveScriptsCloudStorageBasePath,
            String remoteHiveScriptsCloudStorageBasePath
    ) {
        // HDFS scripts keep their source path without scheme or authority; local and remote
        // scripts go under the matching base. Example: "etl-01:/opt/q.sql" with remote base
        // "/cloud/remote" gives "/cloud/remote/etl-01/opt/q.sql".
        HiveSqlFileLocationType hiveSqlFileLocationType = getHiveSqlFileLocationType();
        switch (hiveSqlFileLocationType) {
            case HDFS:
                return getSourceHdfsPath(hiveSqlFileLocationType);
            case LOCAL:
                return Path.of(
                        localHiveScriptsCloudStorageBasePath,
                        getLocalPath(hiveSqlFileLocationType)
                ).toString();
            case REMOTE:
                return Path.of(
                        remoteHiveScriptsCloudStorageBasePath,
                        getRemotePath(hiveSqlFileLocationType)
                ).toString();
            default:
                throw new IllegalStateException("Unsupported hive SQL type: " + hiveSqlFileLocationType);
        }
    }

    @Transient
    public HiveSqlFileLocationType getHiveSqlFileLocationType() {
        if (path.startsWith(HDFS_PREFIX)) {
            return HiveSqlFileLocationType.HDFS;
        } else if (path.startsWith(LOCAL_PREFIX)) {
            return HiveSqlFileLocationType.LOCAL;
        }

        Matcher remotePathMatcher = REMOTE_PATH_PATTERN.matcher(path);
        if (remotePathMatcher.matches()) {
            return HiveSqlFileLocationType.REMOTE;
        }

        // A path in none of the three forms fails here, and so does every caller that derives the
        // type from the path.
        throw new IllegalStateException("Unsupported type for hive SQL file: " + path);
    }

    @Transient
    public String getSourceHdfsPath() {
        return getSourceHdfsPath(getHiveSqlFileLocationType());
    }

    @Transient
    public String getSourceHdfsPath(HiveSqlFileLocationType hiveSqlFileLocationType) {
        if (HiveSqlFileLocationType.HDFS.equals(hiveSqlFileLocationType)) {
            Matcher pathMatcher = HDFS_PATH_PATTERN.matcher(path);
            if (pathMatcher.matches()) {
                return pathMatcher.group(3);
            } else {
                throw new IllegalStateException("Unsupported hive SQL path: " + path);
            }
        }

        // Any other type gives an empty string rather than an error; getLocalPath and
        // getRemotePath follow the same rule for their own type.
        return "";
    }

    @Transient
    public String getLocalPath(HiveSqlFileLocationType hiveSqlFileLocationType) {
        if (HiveSqlFileLocationType.LOCAL.equals(hiveSqlFileLocationType)) {
            // Only the "local:" prefix is removed, so "local:/home/u/a.sql" yields
            // "/home/u/a.sql".
            return path.substring(LOCAL_PREFIX.length());
        }

        return "";
    }

    @Transient
    public String getRemotePath(HiveSqlFileLocationType hiveSqlFileLocationType) {
        if (HiveSqlFileLocationType.REMOTE.equals(hiveSqlFileLocationType)) {
            Matcher remotePathMatcher = REMOTE_PATH_PATTERN.matcher(path);
            if (remotePathMatcher.matches()) {
                // The host is kept and the colon dropped, so the same path on different hosts maps
                // to different relative paths under the remote base.
                return remotePathMatcher.group(1) + remotePathMatcher.group(2);
            }
        }

        return "";
    }

}
