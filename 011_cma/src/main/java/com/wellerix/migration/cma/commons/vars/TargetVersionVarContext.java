/*
 * Builds a map from target version strings to nested maps of each version's fields. It keeps only
 * versions that support the given transition type, or all of them when the type is null. It then
 * adds one more entry, default, holding the provider's default version for that type. Each nested
 * map comes from toKeyValueVar, which pairs field names with values and drops nulls.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.targets.TargetVersionNotFoundException;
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

/**
 * TargetVersionVarContext
 */
public class TargetVersionVarContext extends KeyValueVarContext {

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

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetVersionVarContext.class);


    public TargetVersionVarContext(TargetVersionProvider targetVersionProvider,
                                   TransitionTypes transitionTypeId) {
        // Keys are version strings, so two matching versions with the same version string make
        // Collectors.toMap throw IllegalStateException. Example: if version A supports types X and
        // Y and version B supports only Y, type X keeps A alone and a null type keeps both.
        super(targetVersionProvider.getTargetVersions().stream()
                .filter(targetVersion -> transitionTypeId == null ||
                        Arrays.asList(targetVersion.getTransitionTypes()).contains(transitionTypeId))
                .map(TargetVersionVarContext::toKeyValueVar)
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));

        // The default is added with put after the filtered versions, so it would replace a version
        // literally named default. If no default exists, the exception is logged and the map
        // simply has no default key, while construction still succeeds.
        try {
            Pair<String, Object> keyValueVar = toKeyValueVar("default",
                    targetVersionProvider.getDefaultTargetVersion(transitionTypeId));
            this.put(keyValueVar.getKey(), keyValueVar.getValue());
        } catch (TargetVersionNotFoundException e) {
            LOGGER.error("An error occurred while getting the default TargetVersion for transitionType {}", transitionTypeId, e);
        }
    }

    /**
     * Keys a version by its own version string.
     */
    public static Pair<String, Object> toKeyValueVar(TargetVersion targetVersion) {
        return toKeyValueVar(targetVersion.getVersion(), targetVersion);
    }

    /**
     * Nulls are dropped because Collectors.toMap rejects them, so a version without a GPL version
     * has no gplVersion key. transitionTypes is stored as the array the version returns. The same
     * version can therefore appear twice in the outer map, under its own version string and under
     * default.
     */
    public static Pair<String, Object> toKeyValueVar(String key, TargetVersion targetVersion) {
        return Pair.of(key, Stream.of(
                        Pair.of(VERSION, targetVersion.getVersion()),
                        Pair.of(VERSION_TO_DISPLAY, targetVersion.getVersionToDisplay()),
                        Pair.of(FULL_VERSION, targetVersion.getFullVersion()),
                        Pair.of(GPL_VERSION, targetVersion.getGplVersion()),
                        Pair.of(CLUSTER_MANAGER_VERSION, targetVersion.getClusterManagerVersion()),
                        Pair.of(TRANSITION_TYPES, targetVersion.getTransitionTypes()),
                        Pair.of(CLUSTER_MANAGER_REPO_BASE_URL, targetVersion.getClusterManagerRepoBaseUrl()),
                        Pair.of(CLUSTER_REPO_URL, targetVersion.getClusterRepoUrl()),
                        Pair.of(IS_DEFAULT, targetVersion.isDefault()),
                        Pair.of(MIN_SOURCE_RUNTIME_VERSIONS, targetVersion.getMinSourceRuntimeVersions())
                ).filter(kv -> Objects.nonNull(kv.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TARGET_VERSION_VARS;
    }
}
