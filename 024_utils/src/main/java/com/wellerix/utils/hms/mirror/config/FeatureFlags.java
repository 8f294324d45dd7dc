/*
 * Binds the properties under "hms-mirror.features" into a tree of nested flag groups and exposes
 * boolean checks that callers query instead of walking the tree. Each check guards against a null
 * group, because the Lombok setters accept null, and a null group reads as off. Child flags for
 * hosted LLM and for the discovery sources only count when their parent group's flag is also on.
 */
package com.wellerix.utils.hms.mirror.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "hms-mirror.features")
public class FeatureFlags {

    /**
     * The groups are pre-built so an absent property section still yields its defaults. LLM is the
     * only feature that starts enabled.
     */
    private LlmFeatures llm = new LlmFeatures();
    private CliFeatures cli = new CliFeatures();
    private PlannerFeatures planner = new PlannerFeatures();
    private TrinoFeatures trino = new TrinoFeatures();
    private CmFeatures cm = new CmFeatures();
    private DiscoveryFeatures discovery = new DiscoveryFeatures();
    /**
     * A top-level flag with no nested group, bound directly from "hms-mirror.features.plugin-mode"
     * by Spring's relaxed binding.
     */
    private boolean pluginMode = false;
    private ConfigurationsFeatures configurations = new ConfigurationsFeatures();

    public boolean isLlmEnabled() {
        return llm != null && llm.enabled;
    }

    /**
     * Requires the parent flag, so llm.enabled=false with llm.hosted.enabled=true returns false.
     */
    public boolean isHostedLlmEnabled() {
        return isLlmEnabled() && llm.hosted != null && llm.hosted.enabled;
    }

    public boolean isCliIntegrationEnabled() {
        return cli != null && cli.integration;
    }

    public boolean isPlannerEnabled() {
        return planner != null && planner.enabled;
    }

    public boolean isTrinoEnabled() {
        return trino != null && trino.enabled;
    }

    public boolean isCmEnabled() {
        return cm != null && cm.enabled;
    }

    public boolean isPluginMode() {
        return pluginMode;
    }

    /**
     * Each link in the configurations, system, enableDelete chain must be non-null or true, so a
     * missing system block disables delete.
     */
    public boolean isSystemConfigDeleteEnabled() {
        return configurations != null
                && configurations.system != null
                && configurations.system.enableDelete;
    }

    public boolean isDiscoveryEnabled() {
        return discovery != null && discovery.enabled;
    }

    /**
     * Gated on the discovery master flag: discovery.enabled=false with discovery.cm.enabled=true
     * returns false. The cma, awc and dataServices checks below follow the same rule.
     */
    public boolean isDiscoveryCmEnabled() {
        return isDiscoveryEnabled() && discovery.cm != null && discovery.cm.enabled;
    }

    public boolean isDiscoveryCmaEnabled() {
        return isDiscoveryEnabled() && discovery.cma != null && discovery.cma.enabled;
    }

    public boolean isDiscoveryAwcEnabled() {
        return isDiscoveryEnabled() && discovery.awc != null && discovery.awc.enabled;
    }

    public boolean isDiscoveryDataServicesEnabled() {
        return isDiscoveryEnabled() && discovery.dataServices != null && discovery.dataServices.enabled;
    }

    @Data
    public static class CliFeatures {
        private boolean integration = false;
    }

    @Data
    public static class PlannerFeatures {
        private boolean enabled = false;
    }

    @Data
    public static class TrinoFeatures {
        private boolean enabled = false;
    }

    @Data
    public static class CmFeatures {
        private boolean enabled = false;
    }

    @Data
    public static class LlmFeatures {
        /**
         * Defaults to true, so LLM features are on unless configuration turns them off.
         */
        private boolean enabled = true;
        private HostedLlmFeatures hosted = new HostedLlmFeatures();
    }

    @Data
    public static class HostedLlmFeatures {
        private boolean enabled = false;
    }

    @Data
    public static class ConfigurationsFeatures {
        private SystemFeatures system = new SystemFeatures();
    }

    @Data
    public static class SystemFeatures {
        private boolean enableDelete = false;
    }

    @Data
    public static class DiscoveryFeatures {
        private boolean enabled = false;
        /**
         * Each discovery source has its own flag, and each flag is read only after
         * discovery.enabled is checked.
         */
        private CmDiscoveryFeatures cm = new CmDiscoveryFeatures();
        private CmaDiscoveryFeatures cma = new CmaDiscoveryFeatures();
        private AwcDiscoveryFeatures awc = new AwcDiscoveryFeatures();
        private DataServicesDiscoveryFeatures dataServices = new DataServicesDiscoveryFeatures();
    }

    @Data
    public static class CmDiscoveryFeatures {
        private boolean enabled = false;
    }

    @Data
    public static class CmaDiscoveryFeatures {
        private boolean enabled = false;
    }

    @Data
    public static class AwcDiscoveryFeatures {
        private boolean enabled = false;
    }

    @Data
    public static class DataServicesDiscoveryFeatures {
        private boolean enabled = false;
    }
}
