package com.wellerix.migration.cma.master.core.sources.scan.data.github;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class GitHubFileService {

    private final GitHubFileRepository gitHubFileRepository;

    /**
     * Locks for synchronizing directory creation operations.
     * Key format: "clusterId:serverId" for both batches and single directories.
     */
    private final ConcurrentMap<String, Object> directoryCreationLocks = new ConcurrentHashMap<>();

    /**
     * Self-injection for proxy-based transactional method calls.
     * Required for REQUIRES_NEW to work when called from synchronized blocks.
     * Spring autowires the proxy to ensure @Transactional annotations are processed.
     */
    @Autowired
    @Lazy
    private GitHubFileService self;

    public Page<GitHubFileView> getGitHubFiles(ManagedClusterPK managedClusterPK, int pageNumber, int pageSize, String keyword) {
        Pageable pageable = PageRequest.of(pageNumber, pageSize, Sort.by("path"));

        Page<GitHubFile> files;
        // A null or blank keyword lists all files without filtering. Page numbers start at 0 and
        // results are ordered by path.
        if (keyword != null && !keyword.isBlank()) {
            files = gitHubFileRepository.search(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), keyword, pageable);
        } else {
            files = gitHubFileRepository.findByClusterIdAndServerId(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), pageable);
        }

        return GitHubFileMapper.toViews(files, this::hasChildren);
    }

    /**
     * Get children of a parent directory
     */
    public Page<GitHubFileView> getChildren(ManagedClusterPK managedClusterPK, Long parentId, int pageNumber, int pageSize) {
        // Sort directories first, then by path
        Pageable pageable = PageRequest.of(pageNumber, pageSize,
                Sort.by("isDirectory").descending().and(Sort.by("path")));

        Page<GitHubFile> files;
        // Both null and 0 mean the root level.
        if (parentId == null || parentId == 0) {
            // Get root-level files
            files = gitHubFileRepository.findRootFiles(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), pageable);
        } else {
            files = gitHubFileRepository.findByClusterIdAndServerIdAndParentId(
                    managedClusterPK.getClusterId(), managedClusterPK.getServerId(), parentId, pageable);
        }

        return GitHubFileMapper.toViews(files, this::hasChildren);
    }

    /**
     * Bulk save GitHub files for the cluster, removing stale entries that were never mapped.
     * Preserves mappingStatus for unchanged files.
     *
     * @param managedClusterPK The cluster identifier
     * @param repoUrl The GitHub repository URL
     * @param branch The branch being scanned
     * @param files The scanned files
     * @return The saved files with generated IDs
     */
    @Transactional
    public List<GitHubFile> saveGitHubFiles(ManagedClusterPK managedClusterPK, String repoUrl, String branch, List<GitHubFile> files) {
        log.info("Saving {} GitHub files for cluster: {}", files.size(), managedClusterPK);

        String clusterId = managedClusterPK.getClusterId();
        Long serverId = managedClusterPK.getServerId();

        // Get existing files for this cluster
        Map<String, GitHubFile> existingByPath = gitHubFileRepository.findByClusterIdAndServerId(clusterId, serverId)
                .stream()
                .collect(Collectors.toMap(GitHubFile::getPath, f -> f, (a, b) -> a));

        // Build set of paths being imported
        Set<String> incomingPaths = new HashSet<>();
        for (GitHubFile file : files) {
            incomingPaths.add(file.getPath());
        }

        // Delete only stale files that are no longer tagged (mapping_status is NULL = never mapped)
        List<Long> staleUnmappedIds = existingByPath.values().stream()
                .filter(f -> !incomingPaths.contains(f.getPath()) && f.getMappingStatus() == null)
                .map(GitHubFile::getId)
                .toList();
        // This runs before the empty check, so an empty scan still removes every existing unmapped
        // entry. Entries with any mapping status are kept even when they are no longer scanned.
        if (!staleUnmappedIds.isEmpty()) {
            gitHubFileRepository.deleteAllById(staleUnmappedIds);
        }

        // Stale removal above has already run; the returned list is immutable.
        if (files.isEmpty()) {
            log.info("No files to save");
            return List.of();
        }

        // Preserve mappingStatus from existing files
        for (GitHubFile file : files) {
            file.setClusterId(clusterId);
            file.setServerId(serverId);
            file.setRepoUrl(repoUrl);
            file.setBranch(branch);

            // Reusing the existing id turns the save into an update of that row. The stored
            // mapping status replaces whatever the scanned file carried.
            GitHubFile existing = existingByPath.get(file.getPath());
            if (existing != null) {
                file.setId(existing.getId());
                file.setMappingStatus(existing.getMappingStatus());
            }
        }

        // Save all files
        List<GitHubFile> savedFiles = gitHubFileRepository.saveAll(files);

        // Build path-to-id map for resolving parentIds
        Map<String, Long> pathToIdMap = new HashMap<>();
        // The first saveAll assigned ids to new rows, so parents can only be resolved after it.
        for (GitHubFile file : savedFiles) {
            pathToIdMap.put(file.getPath(), file.getId());
        }

        // Resolve parentIds for all files
        for (GitHubFile file : savedFiles) {
            // Root-level paths return null and keep a null parentId.
            String parentPath = getParentPath(file.getPath());
            if (parentPath != null) {
                Long parentId = pathToIdMap.get(parentPath);
                // Only parents within this batch are linked. If the parent path was not scanned,
                // the file keeps the parentId it arrived with.
                if (parentId != null) {
                    file.setParentId(parentId);
                }
            }
        }

        // Save again to update parentIds
        List<GitHubFile> result = gitHubFileRepository.saveAll(savedFiles);
        log.info("Successfully saved {} GitHub files", result.size());
        return result;
    }

    /**
     * Check if a directory has children
     */
    public boolean hasChildren(Long parentId) {
        // A null id has no children and needs no query.
        if (parentId == null) return false;
        return gitHubFileRepository.hasChildren(parentId);
    }

    /**
     * Get parent ID for a file
     */
    public Long getParentId(Long fileId) {
        return gitHubFileRepository.findById(fileId)
                .map(GitHubFile::getParentId)
                .orElse(null);
    }

    /**
     * Get file path by ID
     */
    public String getFilePath(Long fileId) {
        return gitHubFileRepository.findById(fileId)
                .map(GitHubFile::getPath)
                .orElse(null);
    }

    /**
     * Delete a directory if it has no children
     */
    @Transactional
    public void deleteDirectoryIfEmpty(Long dirId) {
        if (dirId != null && !hasChildren(dirId)) {
            deleteById(dirId);
        }
    }

    /**
     * Walks up from the given directory, deleting mapped ancestors that have no children left.
     */
    @Transactional
    public void deleteEmptyAncestors(Long dirId) {
        Long current = dirId;
        while (current != null) {
            GitHubFile dir = gitHubFileRepository.findById(current).orElse(null);
            // The walk stops at the first missing entry, unmapped entry, or entry that still has
            // children. Unmapped directories are never removed by it.
            if (dir == null || dir.getMappingStatus() == null || hasChildren(current)) break;
            // The parent id is read before the delete, since the row is gone afterwards.
            Long parent = dir.getParentId();
            deleteById(current);
            current = parent;
        }
    }

    /**
     * Find or create GitHubFile entries for a batch of paths.
     * Queries existing entries once, then saves the missing ones together.
     */
    @Transactional
    public Map<String, GitHubFile> findOrCreateByPaths(ManagedClusterPK managedClusterPK, Set<String> paths) {
        if (paths.isEmpty()) return Map.of();

        // Collect file paths + their parent directory paths
        Set<String> toQuery = new HashSet<>(paths);
        // Parent paths are queried too, so new files can be linked to an existing parent. The
        // returned map can therefore hold those parent entries as well as the requested paths.
        paths.forEach(p -> {
            String parentPath = getParentPath(p);
            if (parentPath != null) toQuery.add(parentPath);
        });

        // If duplicate paths exist, the first row returned wins.
        Map<String, GitHubFile> existingByPath = gitHubFileRepository
                .findByClusterIdAndServerIdAndPathIn(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), toQuery)
                .stream()
                .collect(Collectors.toMap(GitHubFile::getPath, f -> f, (a, b) -> a));

        List<GitHubFile> toCreate = new ArrayList<>();
        for (String path : paths) {
            if (!existingByPath.containsKey(path)) {
                // New entries are plain files with no mapping status.
                GitHubFile newFile = GitHubFile.builder()
                        .clusterId(managedClusterPK.getClusterId())
                        .serverId(managedClusterPK.getServerId())
                        .path(path)
                        .isDirectory(false)
                        .build();
                String parentPath = getParentPath(path);
                if (parentPath != null) {
                    GitHubFile parent = existingByPath.get(parentPath);
                    if (parent != null) newFile.setParentId(parent.getId());
                }
                toCreate.add(newFile);
            }
        }

        if (!toCreate.isEmpty()) {
            // Newly saved entries are added to the map, so every requested path has an entry in
            // the result.
            gitHubFileRepository.saveAll(toCreate).forEach(f -> existingByPath.put(f.getPath(), f));
        }

        return existingByPath;
    }

    /**
     * Find or create a GitHubFile entry by path if it doesn't exist.
     * Returns the existing or newly created GitHubFile.
     */
    @Transactional
    public GitHubFile findOrCreateByPath(ManagedClusterPK managedClusterPK, String path) {
        return gitHubFileRepository.findByClusterIdAndServerIdAndPath(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), path)
                .orElseGet(() -> {
                    // Create new GitHubFile entry
                    GitHubFile newFile = GitHubFile.builder()
                            .clusterId(managedClusterPK.getClusterId())
                            .serverId(managedClusterPK.getServerId())
                            .path(path)
                            .isDirectory(false)
                            .build();

                    // Try to find parent and set parentId
                    String parentPath = getParentPath(path);
                    if (parentPath != null) {
                        gitHubFileRepository.findByClusterIdAndServerIdAndPath(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), parentPath)
                                .ifPresent(parent -> newFile.setParentId(parent.getId()));
                    }

                    return gitHubFileRepository.save(newFile);
                });
    }

    /**
     * Update mapping status for files.
     * Uses a single batch update.
     */
    @Transactional
    public void updateMappingStatus(Set<Long> fileIds, MappingStatus mappingStatus) {
        // An empty set skips the query; a null set throws.
        if (!fileIds.isEmpty()) {
            gitHubFileRepository.updateMappingStatus(fileIds, mappingStatus);
        }
    }

    /**
     * Delete GitHubFile entries by their IDs.
     */
    @Transactional
    public void deleteByIds(Set<Long> fileIds) {
        if (fileIds == null || fileIds.isEmpty()) {
            return;
        }
        log.info("Deleting {} GitHub files", fileIds.size());
        gitHubFileRepository.deleteAllById(fileIds);
    }

    /**
     * Delete a single GitHubFile entry by ID.
     */
    @Transactional
    public void deleteById(Long fileId) {
        if (fileId == null) {
            return;
        }
        gitHubFileRepository.deleteById(fileId);
    }

    /**
     * Update the path of a GitHubFile entry and recalculate its parentId.
     *
     * @param fileId The file ID to update
     * @param newPath The new path
     * @param clusterPK The cluster identifier for parent lookup
     */
    @Transactional
    public void updateFilePath(Long fileId, String newPath, ManagedClusterPK clusterPK) {
        // An unknown id throws instead of doing nothing.
        GitHubFile file = gitHubFileRepository.findById(fileId)
                .orElseThrow(() -> new IllegalArgumentException("GitHubFile not found: " + fileId));

        file.setPath(newPath);

        // Recalculate parentId if path hierarchy changed
        String parentPath = getParentPath(newPath);
        // A missing parent row and a root-level path both leave parentId null.
        if (parentPath != null) {
            gitHubFileRepository.findByClusterIdAndServerIdAndPath(clusterPK.getClusterId(), clusterPK.getServerId(), parentPath)
                    .ifPresentOrElse(
                            parent -> file.setParentId(parent.getId()),
                            () -> file.setParentId(null) // Parent not found in DB
                    );
        } else {
            file.setParentId(null); // Root level
        }

        // Clear cached parent so it is not used instead of the new parentId
        file.setParent(null);
        gitHubFileRepository.save(file);
    }

    /**
     * Find a GitHubFile by path lookup.
     */
    public GitHubFile findByPath(ManagedClusterPK managedClusterPK, String path) {
        return gitHubFileRepository.findByClusterIdAndServerIdAndPath(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), path)
                .orElse(null);
    }

    /**
     * Find or create multiple directories in a batch.
     * Directories are created in order from shallowest to deepest to establish proper parent-child relationships.
     *
     * @param managedClusterPK The Managed Cluster Identifier
     * @param dirPaths Directory paths
     * @return List of newly created directory paths (empty if all already existed)
     */
    public List<String> findOrCreateDirectories(ManagedClusterPK managedClusterPK, Set<String> dirPaths) {
        if (dirPaths.isEmpty()) {
            return List.of();
        }

        String lockKey = managedClusterPK.getClusterId() + ":" + managedClusterPK.getServerId();
        // One lock object per cluster and server, so batch directory creation for the same cluster
        // runs one caller at a time. The proxied call's new transaction commits before the lock is
        // released, so the next holder's lookup sees the rows just written.
        synchronized (directoryCreationLocks.computeIfAbsent(lockKey, k -> new Object())) {
            // Call through Spring proxy to trigger @Transactional with REQUIRES_NEW
            return self.doFindOrCreateDirectories(managedClusterPK, dirPaths);
        }
    }

    /**
     * Internal method that performs the actual batch directory creation within a new transaction.
     * Uses REQUIRES_NEW to prevent rollback from cascading to outer transactions.
     * Called through Spring proxy to ensure @Transactional annotation is processed.
     * Protected by the per-cluster lock in findOrCreateDirectories.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public List<String> doFindOrCreateDirectories(ManagedClusterPK managedClusterPK, Set<String> dirPaths) {
        // Map already existing directory paths to their ids for parent lookups.
        Map<String, Long> existingPathToId = gitHubFileRepository
                .findByClusterIdAndServerIdAndPathIn(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), dirPaths)
                .stream()
                .collect(Collectors.toMap(GitHubFile::getPath, GitHubFile::getId, (a, b) -> a));

        // Sorting by slash count creates parents before their children, e.g. "a" (0 slashes)
        // before "a/b" (1) before "a/b/c" (2). Only paths in dirPaths are looked up. A parent that
        // exists in the database but is not in dirPaths is not found, and the child keeps a null
        // parentId.
        List<String> missing = dirPaths.stream()
                .filter(p -> !existingPathToId.containsKey(p))
                .sorted(Comparator.comparingInt(p -> (int) p.chars().filter(c -> c == '/').count()))
                .toList();

        List<String> created = new ArrayList<>(missing.size());
        for (String path : missing) {
            GitHubFile dir = GitHubFile.builder()
                    .clusterId(managedClusterPK.getClusterId())
                    .serverId(managedClusterPK.getServerId())
                    .path(path)
                    .isDirectory(true)
                    .mappingStatus(MappingStatus.MAPPED)
                    .build();

            String parentPath = getParentPath(path);
            if (parentPath != null) {
                Long parentId = existingPathToId.get(parentPath);
                if (parentId != null) {
                    dir.setParentId(parentId);
                }
            }

            GitHubFile saved = gitHubFileRepository.save(dir);
            // Recording each new id at once lets deeper paths later in this loop resolve it as
            // their parent.
            existingPathToId.put(path, saved.getId());
            created.add(path);
        }
        return created;
    }

    /**
     * Find or create a directory for tracking folder sync.
     * Synchronized to prevent concurrent creation (TOCTOU race condition).
     */
    public GitHubFile findOrCreateDirectory(ManagedClusterPK managedClusterPK, String path) {
        // The key is the same per-cluster key used for batches, so this lock serializes against
        // findOrCreateDirectories.
        String lockKey = managedClusterPK.getClusterId() + ":" + managedClusterPK.getServerId();
        // Lookup and creation both run under the lock, so two callers for the same path cannot
        // both miss and insert. The new transaction commits before the lock is released.
        synchronized (directoryCreationLocks.computeIfAbsent(lockKey, k -> new Object())) {
            return gitHubFileRepository.findByClusterIdAndServerIdAndPath(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), path)
                    .orElseGet(() ->
                            // Call through Spring proxy to trigger @Transactional with REQUIRES_NEW
                            self.createDirectory(managedClusterPK, path)
                    );
        }
    }

    /**
     * Internal method that performs the actual directory creation within a new transaction.
     * Uses REQUIRES_NEW to prevent rollback from cascading to outer transactions.
     * Called through Spring proxy to ensure @Transactional annotation is processed.
     * Protected by synchronized block in findOrCreateDirectory.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public GitHubFile createDirectory(ManagedClusterPK managedClusterPK, String path) {
        GitHubFile dir = GitHubFile.builder()
                .clusterId(managedClusterPK.getClusterId())
                .serverId(managedClusterPK.getServerId())
                .path(path)
                .isDirectory(true)
                .mappingStatus(MappingStatus.MAPPED)
                .build();

        String parentPath = getParentPath(path);
        if (parentPath != null) {
            gitHubFileRepository.findByClusterIdAndServerIdAndPath(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), parentPath)
                    .ifPresent(parent -> dir.setParentId(parent.getId()));
        }

        return gitHubFileRepository.save(dir);
    }

    /**
     * Batch load GitHubFiles by IDs and return them as a Map (ID -> File).
     */
    @Transactional(readOnly = true)
    public Map<Long, GitHubFile> findAllByIdAsMap(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) return Map.of();
        return gitHubFileRepository.findAllById(ids).stream()
                .collect(Collectors.toMap(GitHubFile::getId, Function.identity()));
    }

    /**
     * Computes the repository root key from the first scanned root file:
     * its path up to the second slash, or the whole path if there is none.
     * E.g. for "org-repo-main/some-dir/file.py" the result is "org-repo-main/some-dir".
     * Returns an empty string if no scanned root file exists.
     */
    public String getRepoRoot(ManagedClusterPK managedClusterPK) {
        return gitHubFileRepository.findScannedRootFiles(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId(), PageRequest.of(0, 1))
                .stream()
                .findFirst()
                .map(GitHubFile::getPath)
                .map(path -> {
                    // E.g. "a/b/c.py": first slash at 1, second at 3, result "a/b". With one slash
                    // or none, the second indexOf returns -1 and the whole path is kept. For
                    // "/a/b" the first slash is at 0 and the second at 2, giving "/a".
                    int firstSlash = path.indexOf('/');
                    int secondSlash = path.indexOf('/', firstSlash + 1);
                    return secondSlash > 0 ? path.substring(0, secondSlash) : path;
                })
                .orElse("");
    }

    /**
     * Get parent path from a file path.
     * Examples:
     *   "folder/subfolder/file.py" -> "folder/subfolder"
     *   "folder/subfolder" -> "folder"
     *   "file.py" -> null (root level)
     */
    private String getParentPath(String path) {
        // Null, empty and "/" have no parent.
        if (path == null || path.isEmpty() || path.equals("/")) {
            return null;
        }

        // Remove trailing slash if present
        String normalizedPath = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;

        // A trailing slash was stripped first, so "a/b/" yields parent "a", the same as "a/b".
        int lastSlash = normalizedPath.lastIndexOf('/');
        // A last slash at index 0 means a single leading slash, as in "/file.py". That is treated
        // as root level, like a path with no slash.
        if (lastSlash <= 0) {
            return null; // Root level or file in root
        }

        return normalizedPath.substring(0, lastSlash);
    }
}
