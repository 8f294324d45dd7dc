/*
 * Builds, reads and updates the per-cluster settings of a Cloudera Manager cluster during
 * migration from an Ambari cluster. toUserSettings walks every enabled UserSettingDef that applies
 * to the cluster's services and resolves a value for each, taking some from the Ambari cluster,
 * some from the target cluster key, some from a chosen TargetVersion and the rest from the
 * definition's default. Later calls read those rows back by server id, cluster id and key,
 * overwrite values from edited views, derive version strings with TargetVersion as fallback, and
 * export all values to a properties file. Typed getters for names, URLs and passwords all go
 * through one helper that yields an empty string when the row is absent.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmClusterPK;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;
import com.wellerix.migration.am2cm.server.transitions.TransitionUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CmUserSettingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CmUserSettingService.class);

    /**
     * Setting keys that toUserSettings treats specially; every other key takes the default value
     * from its definition.
     */
    public final static String AMBARI_CLUSTER_NAME_KEY = "ambari.cluster.name";
    public final static String CM_CLUSTER_NAME = "cluster.name";
    public final static String CM_CLUSTER_DISPLAYNAME = "cluster.displayname";
    public final static String CM_CLUSTER_VERSION = "cluster.version";
    public final static String CM_CLUSTER_FULL_VERSION = "cluster.fullversion";
    /**
     * The two JDBC URL keys are not taken from the definition but fetched live from the Ambari
     * server when settings are created.
     */
    public final static String OOZIE_JDBC_URL = "SERVICE_OOZIE_oozie_service_JPAService_jdbc_url";
    public static final String HIVE_JDBC_URL = "SERVICE_HIVE_hive_jdbc_url_override";

    private final UserSettingDefRepository userSettingDefRepository;
    private final CmUserSettingRepository userSettingRepository;
    private final AmbariClient ambariClient;

    public CmUserSettingService(UserSettingDefRepository userSettingDefRepository,
                                CmUserSettingRepository userSettingRepository,
                                AmbariClient ambariClient) {
        this.userSettingDefRepository = userSettingDefRepository;
        this.userSettingRepository = userSettingRepository;
        this.ambariClient = ambariClient;
    }

    /**
     * Converts Ambari settings for each UserSettingDef
     *
     * @return the created user settings
     */
    @Transactional
    public Set<CmUserSetting> toUserSettings(AmbariCluster ambariCluster, CmClusterPK cmClusterId) {
        AmbariServer ambariServer = ambariCluster.getAmbariServer();
        String ambariClusterId = ambariCluster.getClusterId();
        Set<String> clusterServices = ambariClient.getClusterServices(ambariServer, ambariClusterId);
        return toUserSettings(ambariCluster, cmClusterId, clusterServices, null);
    }

    /**
     * Builds one CmUserSetting per applicable definition but does not save them here; the entities
     * carry the target cluster key but no cmCluster link.
     */
    @Transactional
    public Set<CmUserSetting> toUserSettings(AmbariCluster ambariCluster, CmClusterPK cmClusterId,
                                             Set<String> clusterServices, String clouderaRuntimeVersion) {
        AmbariServer ambariServer = ambariCluster.getAmbariServer();
        String ambariClusterId = ambariCluster.getClusterId();
        TransitionTypes transitionTypeId = ambariServer.getTransitionTypeId();
        // Worked once up front because every definition shares the same target version.
        TargetVersion defaultTargetVersion = getDefaultTargetVersion(transitionTypeId, clouderaRuntimeVersion);

        return userSettingDefRepository.findAll().stream()
                .filter(UserSettingDef::isEnabled)
                .filter(userSettingDef -> (StringUtils.isBlank(userSettingDef.getServiceName()) ||
                        clusterServices.contains(userSettingDef.getServiceName())))
                .map(userSettingDef -> {
                    String value;
                    switch (userSettingDef.getSettingKey()) {
                        case AMBARI_CLUSTER_NAME_KEY:
                            value = ambariClusterId;
                            break;
                        case CM_CLUSTER_NAME:
                            value = cmClusterId.getClusterId();
                            break;
                        // For an in-place transition the display name keeps the definition's
                        // default; for any other transition it becomes the CM cluster id.
                        case CM_CLUSTER_DISPLAYNAME:
                            if (TransitionUtils.isInplaceTransition(transitionTypeId)) {
                                value = userSettingDef.getSettingValue();
                            } else {
                                value = cmClusterId.getClusterId();
                            }
                            break;
                        case HIVE_JDBC_URL:
                            value = ambariClient.getHiveJdbcUrl(ambariServer, ambariClusterId);
                            break;
                        case OOZIE_JDBC_URL:
                            value = ambariClient.getOozieJdbcUrl(ambariServer, ambariClusterId);
                            break;
                        case CM_CLUSTER_VERSION:
                            value = defaultTargetVersion.version;
                            break;
                        case CM_CLUSTER_FULL_VERSION:
                            value = defaultTargetVersion.fullVersion;
                            break;
                        default:
                            value = userSettingDef.getSettingValue();
                            break;
                    }

                    // Blank service names give "Cluster"; otherwise the name is split on
                    // underscores and camel-cased with a capital first letter, so "HIVE" becomes
                    // "Hive" and "HIVE_METASTORE" becomes "HiveMetastore".
                    String serviceDisplayName = "Cluster";
                    if (!StringUtils.isBlank(userSettingDef.getServiceName())) {
                        serviceDisplayName = CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, '_');
                    }

                    return CmUserSetting.builder()
                            .cmServerId(cmClusterId.getCmServerId())
                            .clusterId(cmClusterId.getClusterId())
                            .settingKey(userSettingDef.getSettingKey())
                            .settingValue(value)
                            .userSettingDef(userSettingDef)
                            .serviceDisplayName(serviceDisplayName)
                            .build();
                }).collect(Collectors.toSet());
    }

    /**
     * Default is CDP_718 for a null or any other transition type. Only PUBLIC_CLOUD_MIGRATION and
     * SAAS_MIGRATION look at the runtime version, using its match when one exists and CDP_7215
     * when the version is null or unmatched.
     */
    private TargetVersion getDefaultTargetVersion(TransitionTypes transitionTypeId, String clouderaRuntimeVersion) {
        TargetVersion defaultTargetVersion = TargetVersion.CDP_718;
        if (transitionTypeId != null) {
            switch (transitionTypeId) {
                case PUBLIC_CLOUD_MIGRATION:
                case SAAS_MIGRATION:
                    TargetVersion runtimeVersion = getTargetVersionFromClouderaRuntimeVersion(clouderaRuntimeVersion);
                    if (runtimeVersion != null) {
                        defaultTargetVersion = runtimeVersion;
                    } else {
                        defaultTargetVersion = TargetVersion.CDP_7215;
                    }
                    break;
                default:
                    break;
            }
        }

        return defaultTargetVersion;
    }

    /**
     * Keeps the text before the first hyphen, so "7.2.15-1" is looked up as "7.2.15"; a null input
     * gives null and so the caller's fallback.
     */
    private TargetVersion getTargetVersionFromClouderaRuntimeVersion(String clouderaRuntimeVersion) {
        if (clouderaRuntimeVersion != null) {
            String version = clouderaRuntimeVersion.split("-")[0];
            LOGGER.debug("clouderaRuntimeVersion: {}, version: {} ", clouderaRuntimeVersion, version);
            return TargetVersion.getTargetVersion(version);
        }

        return null;
    }


    /**
     * Returns only the rows whose definition is visible.
     */
    @Transactional
    public List<CmUserSetting> getUserSettingByServerIdAnClusterId(Long cmServerId, String clusterId) {
        return getUserSettingByServerIdAnClusterId(cmServerId, clusterId, true);
    }

    /**
     * Each row must carry its UserSettingDef, since both the visibility filter and the sort read
     * it; rows are ordered by the definition's orderNo, ascending. Passing false keeps hidden rows
     * as well.
     */
    public List<CmUserSetting> getUserSettingByServerIdAnClusterId(Long cmServerId, String clusterId, boolean onlyVisible) {
        return userSettingRepository.getByCmServerIdAndClusterId(cmServerId, clusterId).stream()
                .filter(cmUserSetting -> !onlyVisible || cmUserSetting.getUserSettingDef().isVisible())
                .sorted(Comparator.comparingInt(o -> o.getUserSettingDef().getOrderNo())).collect(Collectors.toList());
    }

    /**
     * Looks up each view's row by its full key, overwrites only the value and saves it; the row
     * must exist. Everything runs in one transaction, so a runtime failure partway rolls back the
     * earlier saves. The input list is returned unchanged.
     */
    @Transactional
    public List<CmUserSettingView> updateUserSettings(List<CmUserSettingView> userSettingViewList) {
        userSettingViewList.forEach(usV -> {
            CmUserSetting us = userSettingRepository.getByCmServerIdAndClusterIdAndSettingKey(usV.getCmServerId(), usV.getClusterId(),
                    usV.getKey());
            us.setSettingValue(usV.getValue());
            userSettingRepository.save(us);
        });

        return userSettingViewList;
    }

    @Transactional
    public CmUserSetting getCmUserSetting(Long cmServerId, String clusterId, String key) {
        return userSettingRepository.getByCmServerIdAndClusterIdAndSettingKey(cmServerId, clusterId, key);
    }

    /**
     * Reads the stored cluster version setting and maps its string to a TargetVersion.
     */
    @Transactional
    public TargetVersion getTargetVersion(Long cmServerId, String clusterId) {
        CmUserSetting cmUserSetting = getCmUserSetting(cmServerId, clusterId, UserSettingKey.CLUSTER_VERSION.value);
        return TargetVersion.getTargetVersion(cmUserSetting.getSettingValue());
    }

    /**
     * Uses the stored full version when present and not blank; otherwise it takes the fullVersion
     * of the TargetVersion named by the stored cluster version.
     */
    @Transactional
    public String getCmClusterFullVersion(Long cmServerId, String clusterId) {
        CmUserSetting cmUserSetting = getCmUserSetting(cmServerId, clusterId, UserSettingKey.CLUSTER_FULL_VERSION.value);
        String fullVersion = cmUserSetting == null ? null : cmUserSetting.getSettingValue();
        if (StringUtils.isBlank(fullVersion)) {
            TargetVersion targetVersion = getTargetVersion(cmServerId, clusterId);
            fullVersion = targetVersion.fullVersion;
        }
        return fullVersion;
    }

    /**
     * Same fallback as the full version: a missing or blank stored GPL version is replaced by the
     * TargetVersion's gplVersion.
     */
    @Transactional
    public String getCmClusterGplVersion(Long cmServerId, String clusterId) {
        CmUserSetting cmUserSetting = getCmUserSetting(cmServerId, clusterId, UserSettingKey.CLUSTER_GPL_VERSION.value);
        String gplVersion = cmUserSetting == null ? null : cmUserSetting.getSettingValue();
        if (StringUtils.isBlank(gplVersion)) {
            TargetVersion targetVersion = getTargetVersion(cmServerId, clusterId);
            gplVersion = targetVersion.gplVersion;
        }
        return gplVersion;
    }

    /**
     * Writes every setting of the cluster, hidden ones included, as key-value properties. The
     * merge function keeps the first value when a key repeats. Any IOException from opening or
     * writing is logged with the path and rethrown, after try-with-resources has closed the
     * writer.
     */
    @Transactional
    public void generateCmUserSettingFile(String userSettingFilePath, Long cmServerId, String clusterId) throws IOException {
        try (FileWriter fileWriter = new FileWriter(userSettingFilePath)) {
            Properties props = new Properties();
            props.putAll(getUserSettingByServerIdAnClusterId(cmServerId, clusterId, false)
                    .stream().collect(Collectors.toMap(CmUserSetting::getSettingKey, CmUserSetting::getSettingValue,
                            (v1, v2) -> v1, LinkedHashMap::new)));
            props.store(fileWriter, null);
        } catch (IOException e) {
            LOGGER.error("An error occurred while generating the {} file!", userSettingFilePath);
            throw e;
        }
    }

    @Transactional(readOnly = true)
    public String getKerberosAdminUser(Long cmServerId, String clusterId) {
        return getCmUserSettingValue(cmServerId, clusterId, UserSettingKey.KERBEROS_ADMIN_USER);
    }

    @Transactional(readOnly = true)
    public String getKerberosAdminPassword(Long cmServerId, String clusterId) {
        return getCmUserSettingValue(cmServerId, clusterId, UserSettingKey.KERBEROS_ADMIN_PASSWORD);
    }

    @Transactional(readOnly = true)
    public String getRangerDBAPassword(Long cmServerId, String clusterId) {
        return getCmUserSettingValue(cmServerId, clusterId, UserSettingKey.RANGER_DBA_PASSWORD);
    }

    @Transactional(readOnly = true)
    public String getRangerKmsDBAPassword(Long cmServerId, String clusterId) {
        return getCmUserSettingValue(cmServerId, clusterId, UserSettingKey.RANGER_KMS_DBA_PASSWORD);
    }

    @Transactional(readOnly = true)
    public String getOozieJdbcUrl(Long cmServerId, String cmClusterId) {
        return getCmUserSettingValue(cmServerId, cmClusterId, UserSettingKey.OOZIE_JDBC_URL);
    }

    @Transactional(readOnly = true)
    public String getKnoxGatewayMasterPassword(Long cmServerId, String cmClusterId) {
        return getCmUserSettingValue(cmServerId, cmClusterId, UserSettingKey.KNOX_GATEWAY_MASTER_PASSWORD);
    }

    @Transactional(readOnly = true)
    public String getOozieDbRootPassword(Long cmServerId, String cmClusterId) {
        return getCmUserSettingValue(cmServerId, cmClusterId, UserSettingKey.OOZIE_DB_PASSWORD);
    }

    @Transactional(readOnly = true)
    public String getHiveMetastoreDbPassword(Long cmServerId, String cmClusterId) {
        return getCmUserSettingValue(cmServerId, cmClusterId, UserSettingKey.HIVE_METASTORE_DB_PASSWORD);
    }

    @Transactional(readOnly = true)
    public String getHiveJdbcUrl(Long cmServerId, String cmClusterId) {
        return getCmUserSettingValue(cmServerId, cmClusterId, UserSettingKey.HIVE_JDBC_URL);
    }

    @Transactional(readOnly = true)
    public String getCmClusterName(Long cmServerId, String cmClusterId) {
        return getCmUserSettingValue(cmServerId, cmClusterId, UserSettingKey.CM_CLUSTER_NAME);
    }

    /**
     * Unlike getTargetVersion, a missing row yields an empty string rather than a failure, so
     * every typed getter above returns "" for an absent setting.
     */
    private String getCmUserSettingValue(Long cmServerId, String cmClusterId, UserSettingKey userSettingKey) {
        CmUserSetting cmUserSetting = getCmUserSetting(cmServerId, cmClusterId, userSettingKey.value);
        return cmUserSetting == null ? "" : cmUserSetting.getSettingValue();
    }

}
