/*
 * Turns Ozone locations into the pieces the scan code needs. It splits URLs into service, volume,
 * bucket and path, and groups many URLs by volume and bucket. It builds an Ozone scan command
 * request whose user settings carry those pieces plus depth and scan mode, but only for
 * CDP_PVC_BASE clusters; other cluster types get null. Other helpers reconcile a stored change
 * action with an incoming one, and collect only changed values into string maps.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FsChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;

import jakarta.validation.constraints.NotBlank;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;

import org.hibernate.validator.constraints.URL;
import org.springframework.util.unit.DataSize;

public class OzoneUtils {

    public static final String COMMAND_PARAM_URL = "urls";
    public static final String OZONE_SCAN_PATH = "ozone_scan_path";
    public static final String OZONE_SCANNING_MODE_TYPE = "ozone_scanning_mode_type";
    public static final String OZONE_SCAN_DEPTH = "ozone_scan_depth";
    public static final String OZONE_BUCKET_NAMESPACE = "ozone_bucket_namespace";
    public static final String OZONE_VOLUME_NAMESPACE = "ozone_volume_namespace";

    public static final String COMMAND_EXECUTION_KEY_FORM_SCAN = "OzoneScan-%s";

    private OzoneUtils() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Grouping key in parseUrlToVolumeBucketPathStructure; record equality compares both fields,
     * so URLs with the same service and volume share one group.
     */
    public record VolumeKey(String serviceId, String volumeName) {}

    /**
     * Null or blank gives null; otherwise Spring DataSize parses the text with 1024-based units,
     * so 10MB gives 10485760 and a bare number is read as bytes. Unparsable text throws
     * IllegalArgumentException.
     */
    public static Long parseDataSize(String size) {
        return (size == null || size.isBlank()) ? null : DataSize.parse(size).toBytes();
    }

    /**
     * Reads the urls entry and splits it on the literal ||, so a||b gives [a, b]; a missing entry
     * gives an empty array. String.split drops trailing empty pieces.
     */
    public static String[] splitUrls(Map<String, String> params) {
        return Optional.ofNullable(params.get(COMMAND_PARAM_URL))
                .map(s -> s.split("\\|\\|"))
                .orElse(new String[0]);
    }

    /**
     * A case-sensitive substring test on the message; a null exception or null message returns
     * false.
     */
    public static boolean isNotFoundError(Exception e) {
        return e != null && e.getMessage() != null && (e.getMessage().contains("does not exist")
                || e.getMessage().contains("NOT_FOUND"));
    }

    /**
     * Keeps each yamlMap entry whose value differs from dbMap's, including keys absent from dbMap;
     * keys only in dbMap are ignored. Example: yaml {a=1, b=2} and db {a=1} give {b=2}. A null
     * yaml value matches a missing db key, so it is not reported.
     */
    public static Map<String, String> computeDiff(Map<String, String> yamlMap, Map<String, String> dbMap) {
        Map<String, String> diff = new HashMap<>();
        for (Map.Entry<String, String> entry : yamlMap.entrySet()) {
            if (!Objects.equals(entry.getValue(), dbMap.get(entry.getKey()))) {
                diff.put(entry.getKey(), entry.getValue());
            }
        }
        return diff;
    }

    public record ReconciliationResult(FSActionType entityAction, FSActionType eventAction, boolean setPayload) {
        public static final ReconciliationResult NO_OP = new ReconciliationResult(null, null, false);
    }

    public record PendingDelete<E, V extends FsChangeEvent>(E entity, V pendingEvent) {}

    public record SaveReconciliationResult<E, V extends FsChangeEvent>(
            Map<String, Long> nameToId,
            List<PendingDelete<E, V>> pendingDeletes
    ) {}

    /**
     * Decides first by the incoming action, then by whether the existing one is CREATE. DELETE
     * over CREATE gives entity DELETE and event CREATE, and DELETE over anything else gives event
     * DELETE only. Any other incoming action over CREATE gives entity MODIFY and event CREATE;
     * otherwise the result is event MODIFY with setPayload true, the only case in this file that
     * sets it.
     */
    public static ReconciliationResult reconcileModifyEntity(
            FSActionType existingAction,
            FSActionType incomingAction
    ) {
        return incomingAction == FSActionType.DELETE
                ? existingAction == FSActionType.CREATE
                ? new ReconciliationResult(FSActionType.DELETE, FSActionType.CREATE, false)
                : new ReconciliationResult(null, FSActionType.DELETE, false)
                : existingAction == FSActionType.CREATE
                ? new ReconciliationResult(FSActionType.MODIFY, FSActionType.CREATE, false)
                : new ReconciliationResult(null, FSActionType.MODIFY, true);
    }

    /**
     * CREATE and MODIFY both map to CREATE for entity and event; DELETE yields no actions, equal
     * by value to NO_OP. A null action throws NullPointerException from the switch.
     */
    public static ReconciliationResult reconcileNewEntity(FSActionType incomingAction) {
        return switch (incomingAction) {
            case CREATE, MODIFY -> new ReconciliationResult(FSActionType.CREATE, FSActionType.CREATE, false);
            case DELETE -> new ReconciliationResult(null, null, false);
        };
    }

    /**
     * The constraints apply only when a Bean Validation validator checks the record. The builder
     * does not enforce them, and the non-URL branch of getOzoneClusterCommandExecRequest builds
     * one without serviceId or urlWithoutPath.
     */
    @Builder
    public record OzoneUrlComponents(
            @NotBlank(message = "Service Id is mandatory") String serviceId,
            @NotBlank(message = "Bucket is mandatory") String bucket,
            @NotBlank(message = "Volume is mandatory") String volume,
            @NotBlank(message = "Needs to be at least a slash") String pathOnly,
            @URL String urlWithoutPath
    ) {}

    /**
     * Writes newValue only when it is non-null and differs from oldValue; a null newValue never
     * clears an existing key.
     */
    public static void putIfDifferent(Map<String, String> map, String key, String oldValue, String newValue) {
        if (newValue != null && !Objects.equals(oldValue, newValue)) {
            map.put(key, newValue);
        }
    }

    /**
     * Same rule, storing the number as text: old 5 and new 7 put "7".
     */
    public static void putIfDifferent(Map<String, String> map, String key, Long oldValue, Long newValue) {
        if (newValue != null && !Objects.equals(oldValue, newValue)) {
            map.put(key, String.valueOf(newValue));
        }
    }

    public static void putIfDifferent(Map<String, String> map, String key, Boolean oldValue, Boolean newValue) {
        if (newValue != null && !Objects.equals(oldValue, newValue)) {
            map.put(key, String.valueOf(newValue));
        }
    }

    public static String extractServiceId(String uri) {
        if (uri == null) {
            return null;
        }
        int schemeEnd = uri.indexOf("://");
        if (schemeEnd < 0) {
            return null;
        }
        int authorityEnd = uri.indexOf('/', schemeEnd + 3);
        if (authorityEnd < 0) {
            return uri;
        }
        return uri.substring(0, authorityEnd);
    }

    public static Map<VolumeKey, Map<String, List<String>>> parseUrlToVolumeBucketPathStructure(String[] urls) {

        List<String[]> ozoneLocationSplits = Arrays.stream(urls)
                .filter(url -> isOzoneUrl(url) && url.split("/").length > 4)
                .map(path -> path.split("/"))
                .toList();

        return ozoneLocationSplits.stream()
                .collect(
                        Collectors.groupingBy(
                            url -> new VolumeKey(url[2], url[3]), // serviceId, volume
                                Collectors.groupingBy(
                                        url -> url[4], // bucket
                                        Collectors.mapping(
                                                url -> String.join(
                                                        "/",
                                                        // from 5 -> the end
                                                        Arrays.copyOfRange(url, 5, url.length)
                                                ),
                                                Collectors.toList()
                                        )
                                )
                        )
                );
    }

    public static OzoneUrlComponents splitUrl(String url) {
        if (!isOzoneUrl(url)) {
            throw new IllegalArgumentException("Invalid Ozone URL: " + url);
        }

        String[] urlParts = url.split("/");
        if (urlParts.length < 5) {
            throw new IllegalArgumentException("Invalid Ozone URL, missing element(s): " + url);
        }
        return OzoneUrlComponents.builder()
                .serviceId(urlParts[2])
                .volume(urlParts[3])
                .bucket(urlParts[4])
                .pathOnly(
                        "/" + String.join("/", Arrays.copyOfRange(urlParts, 5, urlParts.length))
                )
                .urlWithoutPath(
                        Arrays.stream(urlParts)
                                .limit(5)
                                .collect(Collectors.joining("/"))
                )
                .build();
    }

    public static boolean isOzoneUrl(String targetPath) {
        return FileSystemProtocol.OZONE.hasPrefix(targetPath);
    }

    /**
     * Defaults depth to -1, which reaches the scan settings as the text -1.
     */
    public static ClusterCommandExecRequest getOzoneFileScanRequest(ManagedCluster managedCluster, String targetPath) {
        return getOzoneFileScanRequest(managedCluster, targetPath, -1);
    }

    public static ClusterCommandExecRequest getOzoneFileScanRequest(ManagedCluster managedCluster, String path, int depth) {
        return getOzoneClusterCommandExecRequest(managedCluster, path, depth, "ALL");
    }

    /**
     * Same default depth as the file scan, but with mode FOLDER_ONLY instead of ALL.
     */
    public static ClusterCommandExecRequest getOzoneFolderScanRequest(ManagedCluster managedCluster, String path) {
        return getOzoneFolderScanRequest(managedCluster, path, -1);
    }

    public static ClusterCommandExecRequest getOzoneFolderScanRequest(ManagedCluster managedCluster, String path, int depth) {
        return getOzoneClusterCommandExecRequest(managedCluster, path, depth, "FOLDER_ONLY");
    }

    /**
     * Returns null for any cluster type other than CDP_PVC_BASE. An Ozone URL is split, throwing
     * if it lacks a bucket; any other path is kept as pathOnly, with volume and bucket set to ALL.
     * The five settings are tagged with the command's type value and the cluster type name, while
     * the request itself carries the command enum name.
     */
    private static ClusterCommandExecRequest getOzoneClusterCommandExecRequest(
            ManagedCluster managedCluster,
            String targetPath,
            int depth,
            String scanModeType
    ) {
        var clusterTypeId = managedCluster.getClusterTypeId();
        if (clusterTypeId != ClusterTypeId.CDP_PVC_BASE) {
            return null;
        }

        OzoneUrlComponents ozoneUrlComponents;
        if (isOzoneUrl(targetPath)) {
            ozoneUrlComponents = splitUrl(targetPath);
        } else {
            ozoneUrlComponents = OzoneUrlComponents.builder()
                    .volume("ALL")
                    .bucket("ALL")
                    .pathOnly(targetPath)
                    .build();
        }

        var ozoneScanUserSettings = List.of(
                new ClusterCommandUserSettingView(
                        ClusterCommandTypeId.OZONE_DATA_SCAN_WITH_JAVA.type,
                        clusterTypeId.name(),
                        OZONE_VOLUME_NAMESPACE,
                        ozoneUrlComponents.volume()
                ),
                new ClusterCommandUserSettingView(
                        ClusterCommandTypeId.OZONE_DATA_SCAN_WITH_JAVA.type,
                        clusterTypeId.name(),
                        OZONE_BUCKET_NAMESPACE,
                        ozoneUrlComponents.bucket()
                ),
                new ClusterCommandUserSettingView(
                        ClusterCommandTypeId.OZONE_DATA_SCAN_WITH_JAVA.type,
                        clusterTypeId.name(),
                        OZONE_SCAN_PATH,
                        ozoneUrlComponents.pathOnly()
                ),
                new ClusterCommandUserSettingView(
                        ClusterCommandTypeId.OZONE_DATA_SCAN_WITH_JAVA.type,
                        clusterTypeId.name(),
                        OZONE_SCAN_DEPTH,
                        "%d".formatted(depth)
                ),
                new ClusterCommandUserSettingView(
                        ClusterCommandTypeId.OZONE_DATA_SCAN_WITH_JAVA.type,
                        clusterTypeId.name(),
                        OZONE_SCANNING_MODE_TYPE,
                        scanModeType
                )
        );

        return ClusterCommandExecRequest.builder()
                .managedClusterId(managedCluster.getManagedClusterId())
                .commandTypeId(ClusterCommandTypeId.OZONE_DATA_SCAN_WITH_JAVA.name())
                .clusterCommandUserSettings(ozoneScanUserSettings)
                .build();
    }
}
