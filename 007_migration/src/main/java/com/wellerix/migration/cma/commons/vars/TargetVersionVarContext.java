/*
 * Exposes the available target versions as nested variables. Each version string maps to a map of
 * that version's attributes, and an extra "default" entry holds the default target version for the
 * transition type. toKeyValueVar converts both the listed versions and the default one, so every
 * entry has the same shape.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.am2cm.server.cm.TargetVersionNotFoundException;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetVersionVarContext extends KeyValueVarContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(TargetVersionVarContext.class);

    public static final String VERSION = "version";
    public static final String VERSION_TO_DISPLAY = "versionToDisplay";
    public static final String FULL_VERSION = "fullVersion";
    public static final String GPL_VERSION = "gplVersion";
    public static final String CLUSTER_MANAGER_VERSION = "clusterManagerVersion";
    public static final String TRANSITION_TYPES = "transitionTypes";
    public static final String CLUSTER_MANAGER_REPO_BASE_URL = "clusterManagerRepoBaseUrl";
    public static final String CLUSTER_REPO_URL = "clusterRepoUrl";
    public static final String IS_DEFAULT = "isDefault";
    public static final String MIN_SOURCE_RUNTIME_VERSIONS = "minSourceRuntimeVersions";

    public TargetVersionVarContext(TargetVersionProvider targetVersionProvider,
                                   TransitionTypes transitionTypeId) {
        // A null transition type keeps every target version; otherwise only versions whose
        // transition type array contains it are kept. Two kept versions with the same version
        // string make toMap throw IllegalStateException.
        super(targetVersionProvider.getTargetVersions()
                .stream()
                .filter(targetVersion -> transitionTypeId == null || Arrays.asList(targetVersion.getTransitionTypes()).contains(transitionTypeId))
                .map(TargetVersionVarContext::toKeyValueVar)
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));

        // The default entry is added after the listed versions. For example, versions "7.1.7" and
        // "7.1.8" with "7.1.8" as the default give the keys "7.1.7", "7.1.8" and "default", and
        // the last two hold the same attributes.
        try {
            final Pair<String, Object> keyValueVar = toKeyValueVar("default", targetVersionProvider.getDefaultTargetVersion(transitionTypeId));
            put(keyValueVar.getKey(), keyValueVar.getValue());
        } catch (TargetVersionNotFoundException e) {
            // A missing default is logged and not rethrown. The context is still built, just
            // without a "default" key.
            LOGGER.error("An error occurred while getting the default TargetVersion for transitionType {}", transitionTypeId, e);
        }
    }

    public static Pair<String, Object> toKeyValueVar(TargetVersion targetVersion) {
        // Keys the entry by the version string itself.
        return toKeyValueVar(targetVersion.getVersion(), targetVersion);
    }

    public static Pair<String, Object> toKeyValueVar(String key, TargetVersion targetVersion) {
        // Null attributes are left out because toMap rejects null values. Readers should therefore
        // expect absent keys, not null entries, for unset attributes.
        return Pair.of(key,
                Stream.of(
                                Pair.of(VERSION, targetVersion.getVersion()),
                                Pair.of(VERSION_TO_DISPLAY, targetVersion.getVersionToDisplay()),
                                Pair.of(FULL_VERSION, targetVersion.getFullVersion()),
                                Pair.of(GPL_VERSION, targetVersion.getGplVersion()),
                                Pair.of(CLUSTER_MANAGER_VERSION, targetVersion.getClusterManagerVersion()),
                                Pair.of(TRANSITION_TYPES, targetVersion.getTransitionTypes()),
                                Pair.of(CLUSTER_MANAGER_REPO_BASE_URL, targetVersion.getClusterManagerRepoBaseUrl()),
                                Pair.of(CLUSTER_REPO_URL, targetVersion.getClusterRepoUrl()),
                                Pair.of(IS_DEFAULT, targetVersion.isDefault()),
                                Pair.of(MIN_SOURCE_RUNTIME_VERSIONS, targetVersion.getMinSourceRuntimeVersions()))
                        .filter(kv -> Objects.nonNull(kv.getValue()))
                        .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return "targetVersionVars";
    }
}
