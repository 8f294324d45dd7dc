/*
 * Holds one plugin's definition, as loaded from a YAML file by PluginDefinitionReader: its
 * identity, directories, Java package, type, source and target clusters, and transition types and
 * definitions. Every field has a plain getter and setter, and no field is checked or given a
 * default here. The reader fills confDir and, when needed, pluginPackage after parsing, so both
 * are only complete once the reader has returned the object. equals, hashCode and toString all
 * cover the same ten fields, including confDir, so two definitions read from identical files in
 * different directories are unequal.
 */
package com.wellerix.migration.am2cm.server.plugins.definitions;

import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class PluginDefinition {

    /**
     * When a definition gives no package, PluginDefinitionReader appends the conf directory name
     * to this, e.g. "com.wellerix.migration.cma.plugins.foo".
     */
    public static final String DEFAULT_PLUGIN_PACKAGE = "com.wellerix.migration.cma.plugins";

    private String id;

    private String name;

    /**
     * Jackson skips this property, so a confDir key in the YAML is never bound and the value comes
     * only from setConfDir; the reader sets it to the name of the directory that holds the
     * definition file.
     */
    @JsonIgnore
    private String confDir;

    private String scriptDir;

    /**
     * May be absent or blank in the YAML; the reader then replaces it with the default package
     * plus confDir, so after loading it is never blank.
     */
    private String pluginPackage;

    private String type;

    /**
     * Parsed as a whole from the YAML; the lists are stored and returned as they are, with no copy
     * and no null-to-empty conversion.
     */
    private List<PluginSourceClusterDefinition> sourceClusters;

    private List<PluginTargetClusterDefinition> targetClusters;

    private List<TransitionTypeDefinition> transitionTypes;

    private List<String> transitionDefinitions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null until setConfDir is called, because deserialization never sets this field.
     */
    public String getConfDir() {
        return confDir;
    }

    public String getScriptDir() {
        return scriptDir;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this definition,
     * including its equals and hashCode results.
     */
    public List<PluginSourceClusterDefinition> getSourceClusters() {
        return sourceClusters;
    }

    public List<PluginTargetClusterDefinition> getTargetClusters() {
        return targetClusters;
    }

    public List<TransitionTypeDefinition> getTransitionTypes() {
        return transitionTypes;
    }

    public List<String> getTransitionDefinitions() {
        return transitionDefinitions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Repeats the exclusion on the setter so Jackson cannot bind confDir through it either.
     */
    @JsonIgnore
    public void setConfDir(String confDir) {
        this.confDir = confDir;
    }

    public void setScriptDir(String scriptDir) {
        this.scriptDir = scriptDir;
    }

    public void setPluginPackage(String pluginPackage) {
        this.pluginPackage = pluginPackage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSourceClusters(List<PluginSourceClusterDefinition> sourceClusters) {
        this.sourceClusters = sourceClusters;
    }

    public void setTargetClusters(List<PluginTargetClusterDefinition> targetClusters) {
        this.targetClusters = targetClusters;
    }

    public void setTransitionTypes(List<TransitionTypeDefinition> transitionTypes) {
        this.transitionTypes = transitionTypes;
    }

    public void setTransitionDefinitions(List<String> transitionDefinitions) {
        this.transitionDefinitions = transitionDefinitions;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut; it also makes the method return true for an object compared with
        // itself even when its lists contain the object.
        if (o == this) return true;
        if (!(o instanceof PluginDefinition)) return false;
        PluginDefinition other = (PluginDefinition) o;
        // The check asks the other object rather than this one, so a subclass that narrows
        // canEqual is unequal to a plain PluginDefinition no matter which side equals is called
        // on.
        if (!other.canEqual(this)) return false;
        Object this$id = this.getId();
        Object other$id = other.getId();
        // Null-safe comparison used for every field: two nulls count as equal, a null and a
        // non-null value do not.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        Object this$name = this.getName();
        Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        Object this$confDir = this.getConfDir();
        Object other$confDir = other.getConfDir();
        if (this$confDir == null ? other$confDir != null : !this$confDir.equals(other$confDir)) return false;
        Object this$scriptDir = this.getScriptDir();
        Object other$scriptDir = other.getScriptDir();
        if (this$scriptDir == null ? other$scriptDir != null : !this$scriptDir.equals(other$scriptDir)) return false;
        Object this$pluginPackage = this.getPluginPackage();
        Object other$pluginPackage = other.getPluginPackage();
        if (this$pluginPackage == null ? other$pluginPackage != null : !this$pluginPackage.equals(other$pluginPackage))
            return false;
        Object this$type = this.getType();
        Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        // The lists are compared with List.equals, element by element in order, so the same
        // clusters listed in a different order make two definitions unequal.
        Object this$sourceClusters = this.getSourceClusters();
        Object other$sourceClusters = other.getSourceClusters();
        if (this$sourceClusters == null ? other$sourceClusters != null : !this$sourceClusters.equals(other$sourceClusters))
            return false;
        Object this$targetClusters = this.getTargetClusters();
        Object other$targetClusters = other.getTargetClusters();
        if (this$targetClusters == null ? other$targetClusters != null : !this$targetClusters.equals(other$targetClusters))
            return false;
        Object this$transitionTypes = this.getTransitionTypes();
        Object other$transitionTypes = other.getTransitionTypes();
        if (this$transitionTypes == null ? other$transitionTypes != null : !this$transitionTypes.equals(other$transitionTypes))
            return false;
        Object this$transitionDefinitions = this.getTransitionDefinitions();
        Object other$transitionDefinitions = other.getTransitionDefinitions();
        if (this$transitionDefinitions == null ? other$transitionDefinitions != null : !this$transitionDefinitions.equals(other$transitionDefinitions))
            return false;
        return true;
    }

    /**
     * Subclasses that add their own equality fields should override this to accept only their own
     * type, keeping equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PluginDefinition;
    }

    @Override
    public int hashCode() {
        // Folds each field into the result with the multiplier 59, and a null field adds 43; for a
        // null id the first step gives 1 * 59 + 43 = 102. The same fields as equals are used, so
        // equal objects always get equal hashes.
        final int PRIME = 59;
        // The hash changes whenever a field or a returned list is changed, so a definition should
        // not be modified while it is a key in a hash-based collection.
        int result = 1;
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        Object $confDir = this.getConfDir();
        result = result * PRIME + ($confDir == null ? 43 : $confDir.hashCode());
        Object $scriptDir = this.getScriptDir();
        result = result * PRIME + ($scriptDir == null ? 43 : $scriptDir.hashCode());
        Object $pluginPackage = this.getPluginPackage();
        result = result * PRIME + ($pluginPackage == null ? 43 : $pluginPackage.hashCode());
        Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        Object $sourceClusters = this.getSourceClusters();
        result = result * PRIME + ($sourceClusters == null ? 43 : $sourceClusters.hashCode());
        Object $targetClusters = this.getTargetClusters();
        result = result * PRIME + ($targetClusters == null ? 43 : $targetClusters.hashCode());
        Object $transitionTypes = this.getTransitionTypes();
        result = result * PRIME + ($transitionTypes == null ? 43 : $transitionTypes.hashCode());
        Object $transitionDefinitions = this.getTransitionDefinitions();
        result = result * PRIME + ($transitionDefinitions == null ? 43 : $transitionDefinitions.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists are printed through their own toString, and confDir is included even though it is
        // never read from or written to YAML.
        return "PluginDefinition(id=" + this.getId() + ", name=" + this.getName() + ", confDir=" + this.getConfDir() + ", scriptDir=" + this.getScriptDir() + ", pluginPackage=" + this.getPluginPackage() + ", type=" + this.getType() + ", sourceClusters=" + this.getSourceClusters() + ", targetClusters=" + this.getTargetClusters() + ", transitionTypes=" + this.getTransitionTypes() + ", transitionDefinitions=" + this.getTransitionDefinitions() + ")";
    }
}
