/*
 * Lombok data holder describing one GitHub repository entry, with builder and both constructors.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.github;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GitHubFileView {

    private Long id;
    private String clusterId;
    private Long serverId;
    private String path;
    private String fileName;
    /**
     * Boxed Boolean, so it can be null, and Lombok names its accessors getIsDirectory and
     * setIsDirectory.
     */
    private Boolean isDirectory;
    private Long fileSize;
    private String sha;
    private String repoUrl;
    private String branch;
    private Long parentId;
    private Boolean hasChildren;
    private MappingStatus mappingStatus;
}
