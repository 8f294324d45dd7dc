package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionLabelData;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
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

/**
 * Main entity of hive sql file
 */
@Entity
@IdClass(HiveSQLFilePK.class)
@Table(name = "hive_sql_file")
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveSQLFile {
    private static final Pattern HDFS_PATH_PATTERN = Pattern.compile("(^hdfs://([^/]+)?)(/.*)$");
    /**
     * Host name, colon, absolute path: "edge-1:/scripts/q.sql" gives group 1 "edge-1" and group 2
     * "/scripts/q.sql".
     */
    private static final Pattern REMOTE_PATH_PATTERN = Pattern.compile("^([\\d\\w\\.-]+):(/.*)$");

    private static final String HDFS_PREFIX = "hdfs://";
    private static final String LOCAL_PREFIX = "local:";

    @Id
    private Long serverId;

    @Id
    private String clusterId;

    @Id
    @Column(length = 64)
    private String hashedPath;

    @Column(length = 4096)
    private String path;

    @Column(length = 4096)
    private String workingFilePath;

    @Column(columnDefinition = "TEXT")
    private String content;

    private Long rmPolicyId;

    private Long initialChecksum;

    @Deprecated(forRemoval = true)
    private Boolean changed;
    @Deprecated(forRemoval = true)
    private Long lastTransitionId;

    @Enumerated(EnumType.STRING)
    private HiveSqlLocationType locationType;

    private Long locationId;

    @JsonIgnore
    @ToString.Exclude
    @OneToMany
    @JoinColumns({
            @JoinColumn(name = "hiveSqlFileServerId",
                    referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "hiveSqlFileClusterId",
                    referencedColumnName = "clusterId", insertable = false, updatable = false),
            @JoinColumn(name = "hiveSqlFileHashedPath",
                    referencedColumnName = "hashedPath", insertable = false, updatable = false)
    })
    Set<HiveSQLFileLabels> labelVersions;

    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "hiveSQLFile")
    List<HiveStatement> hiveStatements;


    @ToString.Exclude
    @OneToMany(mappedBy = "hiveSQLFile")
    List<HiveSqlFileTable> hiveSqlFileTables;

    @JsonIgnore
    @ToString.Exclude
    @ManyToMany(mappedBy = "hiveSQLFiles")
    Set<TransitionLabelData> transitionLabelData;

    @Transient
    @Deprecated(forRemoval = true)
    public boolean isReadyForTransition(){
        return true;
    }

    @Transient
    // Find target path in the base of hive scripts path (local or remote)
    // in case of scripts located in hdfs - return path right away
    public String getTargetHdfsPath( String localHiveScriptsCloudStorageBasePath,
                                     String remoteHiveScriptsCloudStorageBasePath){
        HiveSqlFileLocationType hiveSqlFileLocationType = getHiveSqlFileLocationType();
        switch (hiveSqlFileLocationType){
            // An HDFS script keeps its own path, and the base paths are ignored.
            case HDFS:
                return getSourceHdfsPath(hiveSqlFileLocationType);
            case LOCAL:
                return Path.of(localHiveScriptsCloudStorageBasePath,
                        getLocalPath(hiveSqlFileLocationType)).toString();
            case REMOTE:
                // The remote host becomes a directory: "edge-1:/s/q.sql" becomes "edge-1/s/q.sql"
                // and is then joined under the remote base path.
                return Path.of(remoteHiveScriptsCloudStorageBasePath,
                        getRemotePath(hiveSqlFileLocationType)).toString();
            default:
                throw new IllegalStateException("Unsupported hive SQL type: " + hiveSqlFileLocationType);
        }

    }

    @Transient
    public HiveSqlFileLocationType getHiveSqlFileLocationType() {
        if ( path.startsWith(HDFS_PREFIX)){
            return HiveSqlFileLocationType.HDFS;
        }
        if ( path.startsWith(LOCAL_PREFIX)){
            return HiveSqlFileLocationType.LOCAL;
        }
        Matcher remotePathMatcher = REMOTE_PATH_PATTERN.matcher(path);
        if (remotePathMatcher.matches()){
            return HiveSqlFileLocationType.REMOTE;
        }
        // Anything matching none of the three forms, such as a relative path without a host, fails
        // here instead of being guessed.
        throw new IllegalStateException("Unsupported type for hive SQL file: " + path);
    }

    @Transient
    public String getSourceHdfsPath(){
        return getSourceHdfsPath(getHiveSqlFileLocationType());
    }

    public @Transient String getSourceHdfsPath(HiveSqlFileLocationType hiveSqlFileLocationType){
        if (HiveSqlFileLocationType.HDFS.equals(hiveSqlFileLocationType)){
            Matcher pathMatcher = HDFS_PATH_PATTERN.matcher(path);
            if (pathMatcher.matches()){
                return pathMatcher.group(3);
            } else {
                throw new IllegalStateException("Unsupported hive SQL path: " + path);
            }
        }
        // A type other than HDFS gives an empty string, not an error.
        return "";
    }

    public @Transient String getLocalPath(HiveSqlFileLocationType hiveSqlFileLocationType){
        if (HiveSqlFileLocationType.LOCAL.equals(hiveSqlFileLocationType)){
            // Only the "local:" prefix is stripped: "local:/home/u/q.sql" gives "/home/u/q.sql".
            return path.substring(LOCAL_PREFIX.length());
        }
        return "";
    }

    public @Transient String getRemotePath(HiveSqlFileLocationType hiveSqlFileLocationType){
        if (HiveSqlFileLocationType.REMOTE.equals(hiveSqlFileLocationType)){
            Matcher remotePathMatcher = REMOTE_PATH_PATTERN.matcher(path);
            if (remotePathMatcher.matches()){
                // The colon is dropped, so host and path run together ("edge-1" + "/s/q.sql").
                return remotePathMatcher.group(1) + remotePathMatcher.group(2);
            }
        }
        // This is reached both for a type other than REMOTE and for a path that fails the pattern,
        // so an empty result does not tell the two apart.
        return "";
    }

    /**
     * hashedPath is part of the primary key, so it is computed from path once, before the insert;
     * an update keeps the stored key.
     */
    @PrePersist
    void computeHashedPath() {
        hashedPath = PathUtils.hashPath(path);
    }

    /**
     * Composite primary key built from the id fields.
     */
    public @Transient HiveSQLFilePK getId(){
        // Until the first persist runs computeHashedPath, hashedPath holds whatever the builder or
        // setter gave it, possibly null, so a key built earlier may not match the stored one.
        return HiveSQLFilePK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .hashedPath(hashedPath)
                .build();
    }

}
