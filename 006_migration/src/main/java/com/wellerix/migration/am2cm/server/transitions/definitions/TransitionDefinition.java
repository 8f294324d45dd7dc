/*
 * Holds a transition definition bound from JSON by Jackson: a name and type, source and target
 * cluster types, and paths to inventory, vars and settings definitions, plus a map of section
 * paths. The JSON keys transitionType, inventory, vars, settings and sections map onto fields with
 * other names. sectionDefinitions is excluded from JSON and has to be set separately. equals,
 * hashCode and toString cover all nine fields.
 */
package com.wellerix.migration.am2cm.server.transitions.definitions;

import com.wellerix.migration.am2cm.server.transitions.sections.TransitionSectionDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class TransitionDefinition {
	private String name;
	/**
	 * Jackson merges annotations of the field, getter and setter of one property, so
	 * "transitionType" is the key used both when reading and when writing type.
	 */
	@JsonProperty("transitionType")
	private String type;
	private String sourceClusterType;
	private String targetClusterType;
	@JsonProperty("inventory")
	private String inventoryDefinitionPath;
	@JsonProperty("vars")
	private String varsDefinitionPath;
	@JsonProperty("settings")
	private String settingDefinitionPath;
	/**
	 * Bound from the JSON object under "sections"; each key and path string is kept as given, and
	 * the field is null when the key is absent.
	 */
	@JsonProperty("sections")
	private Map<String, String> sectionPaths;
	/**
	 * Never read from or written to JSON, so after deserialization this stays null until
	 * setSectionDefinitions is called.
	 */
	@JsonIgnore
	private List<TransitionSectionDefinition> sectionDefinitions;

	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}

	public String getSourceClusterType() {
		return this.sourceClusterType;
	}

	public String getTargetClusterType() {
		return this.targetClusterType;
	}

	public String getInventoryDefinitionPath() {
		return this.inventoryDefinitionPath;
	}

	public String getVarsDefinitionPath() {
		return this.varsDefinitionPath;
	}

	public String getSettingDefinitionPath() {
		return this.settingDefinitionPath;
	}

	public Map<String, String> getSectionPaths() {
		return this.sectionPaths;
	}

	public List<TransitionSectionDefinition> getSectionDefinitions() {
		return this.sectionDefinitions;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("transitionType")
	public void setType(String type) {
		this.type = type;
	}

	public void setSourceClusterType(String sourceClusterType) {
		this.sourceClusterType = sourceClusterType;
	}

	public void setTargetClusterType(String targetClusterType) {
		this.targetClusterType = targetClusterType;
	}

	@JsonProperty("inventory")
	public void setInventoryDefinitionPath(String inventoryDefinitionPath) {
		this.inventoryDefinitionPath = inventoryDefinitionPath;
	}

	@JsonProperty("vars")
	public void setVarsDefinitionPath(String varsDefinitionPath) {
		this.varsDefinitionPath = varsDefinitionPath;
	}

	@JsonProperty("settings")
	public void setSettingDefinitionPath(String settingDefinitionPath) {
		this.settingDefinitionPath = settingDefinitionPath;
	}

	@JsonProperty("sections")
	public void setSectionPaths(Map<String, String> sectionPaths) {
		this.sectionPaths = sectionPaths;
	}

	@JsonIgnore
	public void setSectionDefinitions(List<TransitionSectionDefinition> sectionDefinitions) {
		this.sectionDefinitions = sectionDefinitions;
	}

	/**
	 * Compares all nine fields in declaration order and returns at the first difference; two nulls
	 * count as equal. other.canEqual(this) lets a subclass that overrides canEqual refuse equality
	 * with a plain TransitionDefinition, which keeps equals symmetric.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof TransitionDefinition)) {
			return false;
		} else {
			TransitionDefinition other = (TransitionDefinition) o;
			if (!other.canEqual(this)) {
				return false;
			} else {
				Object this$name = this.getName();
				Object other$name = other.getName();
				if (this$name == null) {
					if (other$name != null) {
						return false;
					}
				} else if (!this$name.equals(other$name)) {
					return false;
				}

				Object this$type = this.getType();
				Object other$type = other.getType();
				if (this$type == null) {
					if (other$type != null) {
						return false;
					}
				} else if (!this$type.equals(other$type)) {
					return false;
				}

				Object this$sourceClusterType = this.getSourceClusterType();
				Object other$sourceClusterType = other.getSourceClusterType();
				if (this$sourceClusterType == null) {
					if (other$sourceClusterType != null) {
						return false;
					}
				} else if (!this$sourceClusterType.equals(other$sourceClusterType)) {
					return false;
				}

				Object this$targetClusterType = this.getTargetClusterType();
				Object other$targetClusterType = other.getTargetClusterType();
				if (this$targetClusterType == null) {
					if (other$targetClusterType != null) {
						return false;
					}
				} else if (!this$targetClusterType.equals(other$targetClusterType)) {
					return false;
				}

				Object this$inventoryDefinitionPath = this.getInventoryDefinitionPath();
				Object other$inventoryDefinitionPath = other.getInventoryDefinitionPath();
				if (this$inventoryDefinitionPath == null) {
					if (other$inventoryDefinitionPath != null) {
						return false;
					}
				} else if (!this$inventoryDefinitionPath.equals(other$inventoryDefinitionPath)) {
					return false;
				}

				Object this$varsDefinitionPath = this.getVarsDefinitionPath();
				Object other$varsDefinitionPath = other.getVarsDefinitionPath();
				if (this$varsDefinitionPath == null) {
					if (other$varsDefinitionPath != null) {
						return false;
					}
				} else if (!this$varsDefinitionPath.equals(other$varsDefinitionPath)) {
					return false;
				}

				Object this$settingDefinitionPath = this.getSettingDefinitionPath();
				Object other$settingDefinitionPath = other.getSettingDefinitionPath();
				if (this$settingDefinitionPath == null) {
					if (other$settingDefinitionPath != null) {
						return false;
					}
				} else if (!this$settingDefinitionPath.equals(other$settingDefinitionPath)) {
					return false;
				}

				// Map and List equality compare contents, so maps with the same entries match
				// whatever their implementation, while the section definition lists must hold
				// equal elements in the same order.
				Object this$sectionPaths = this.getSectionPaths();
				Object other$sectionPaths = other.getSectionPaths();
				if (this$sectionPaths == null) {
					if (other$sectionPaths != null) {
						return false;
					}
				} else if (!this$sectionPaths.equals(other$sectionPaths)) {
					return false;
				}

				Object this$sectionDefinitions = this.getSectionDefinitions();
				Object other$sectionDefinitions = other.getSectionDefinitions();
				if (this$sectionDefinitions == null) {
					if (other$sectionDefinitions != null) {
						return false;
					}
				} else if (!this$sectionDefinitions.equals(other$sectionDefinitions)) {
					return false;
				}

				return true;
			}
		}
	}

	/**
	 * A subclass that adds fields to equals should override this to accept only its own type;
	 * otherwise it could equal a base instance.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof TransitionDefinition;
	}

	/**
	 * Folds the same nine fields as equals, so equal objects get equal hashes: result = result *
	 * 59 + field hash, with 43 for a null field. For example, with name and type both null, the
	 * first two steps give 1 * 59 + 43 = 102 and then 102 * 59 + 43 = 6061. Later steps wrap
	 * around on int overflow. Every field is mutable through its setter, so changing one changes
	 * the hash of an instance already stored in a hash-based set or map.
	 */
	public int hashCode() {
		byte PRIME = 59;
		int result = 1;
		Object $name = this.getName();
		result = result * 59 + ($name == null ? 43 : $name.hashCode());
		Object $type = this.getType();
		result = result * 59 + ($type == null ? 43 : $type.hashCode());
		Object $sourceClusterType = this.getSourceClusterType();
		result = result * 59 + ($sourceClusterType == null ? 43 : $sourceClusterType.hashCode());
		Object $targetClusterType = this.getTargetClusterType();
		result = result * 59 + ($targetClusterType == null ? 43 : $targetClusterType.hashCode());
		Object $inventoryDefinitionPath = this.getInventoryDefinitionPath();
		result = result * 59 + ($inventoryDefinitionPath == null ? 43 : $inventoryDefinitionPath.hashCode());
		Object $varsDefinitionPath = this.getVarsDefinitionPath();
		result = result * 59 + ($varsDefinitionPath == null ? 43 : $varsDefinitionPath.hashCode());
		Object $settingDefinitionPath = this.getSettingDefinitionPath();
		result = result * 59 + ($settingDefinitionPath == null ? 43 : $settingDefinitionPath.hashCode());
		Object $sectionPaths = this.getSectionPaths();
		result = result * 59 + ($sectionPaths == null ? 43 : $sectionPaths.hashCode());
		Object $sectionDefinitions = this.getSectionDefinitions();
		result = result * 59 + ($sectionDefinitions == null ? 43 : $sectionDefinitions.hashCode());
		return result;
	}

	/**
	 * Also prints each section definition through its own toString, so the output grows with the
	 * number of sections.
	 */
	public String toString() {
		return "TransitionDefinition(name=" + this.getName() + ", type=" + this.getType() + ", sourceClusterType="
				+ this.getSourceClusterType() + ", targetClusterType=" + this.getTargetClusterType()
				+ ", inventoryDefinitionPath=" + this.getInventoryDefinitionPath() + ", varsDefinitionPath="
				+ this.getVarsDefinitionPath() + ", settingDefinitionPath=" + this.getSettingDefinitionPath()
				+ ", sectionPaths=" + this.getSectionPaths() + ", sectionDefinitions=" + this.getSectionDefinitions()
				+ ")";
	}

}
