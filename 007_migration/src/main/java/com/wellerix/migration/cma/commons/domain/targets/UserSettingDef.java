package com.wellerix.migration.cma.commons.domain.targets;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import org.hibernate.Hibernate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * User Setting Definition, keyed by setting key, source cluster type and target cluster type.
 *Setting Key : identification of a user setting record
 *Source Cluster Type : the source cluster type filter
 *Target Cluster Type : the Target cluster type filter
 *Setting Value : the value of the setting key
 *Label  : the UI label of the field
 *Service Name : the service name the settings apply to.
 *Display Type: the UI field type.
 *Size: UI display length.
 *Enabled Expr : expression which determines whether this setting is enabled.
 *Editable flag : true indicates Editable
 *Visible flag:  true indicates the setting will be surfaced in the UI
 *Order No: used to order the user settings in UI
 *GroupNo :  Field used to group settings together
 *When Expr : expression telling when this field should be visible.
 */
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@IdClass(UserSettingDefPK.class)
public class UserSettingDef  {


	@Id
	private String settingKey;
	@Id
	private String sourceClusterType;
	@Id
	private String targetClusterType;
	private String settingValue;
	private String label;
	private String serviceName;
	private String displayType;
	private Integer size;
	private String enabledExpr;
	private boolean editable;
	private boolean visible;
	private Integer orderNo;
	private Integer groupNo;
	private String whenExpr;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// compare unproxied entity classes
		if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
			UserSettingDef that = (UserSettingDef) o;
			// If any key part is null, the instance equals only itself, so unsaved rows with
			// incomplete keys never match each other.
			return settingKey != null && Objects.equals(settingKey, that.settingKey) && sourceClusterType != null
					&& Objects.equals(sourceClusterType, that.sourceClusterType) && targetClusterType != null
					&& Objects.equals(targetClusterType, that.targetClusterType);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// This hashes the same three key fields as equals. Changing one through a setter while the
		// object is in a HashSet or map key makes it unfindable.
		return Objects.hash(settingKey, sourceClusterType, targetClusterType);
	}
}
