/*
 * Composite primary-key class for CmUserSetting, holding the same server id, cluster id and
 * setting key; JPA requires such a class to be Serializable and to mirror the entity's @Id fields
 * by name and type.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.Hibernate;

public class CmUserSettingPK implements Serializable {
    private Long cmServerId;
    private String clusterId;
    private String settingKey;

    /**
     * Same rule as the entity: the class check unwraps Hibernate proxies, and two keys are equal
     * only when all three parts are non-null on this side and match the other; hashCode uses the
     * same fields, so equal keys always hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        CmUserSettingPK that = (CmUserSettingPK) o;
        return cmServerId != null && Objects.equals(cmServerId, that.cmServerId) &&
                clusterId != null && Objects.equals(clusterId, that.clusterId) &&
                settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmServerId, clusterId, settingKey);
    }

    public Long getCmServerId() {
        return this.cmServerId;
    }

    public String getClusterId() {
        return this.clusterId;
    }

    public String getSettingKey() {
        return this.settingKey;
    }

    public void setCmServerId(Long cmServerId) {
        this.cmServerId = cmServerId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    public String toString() {
        return "CmUserSettingPK(cmServerId=" + this.getCmServerId() + ", clusterId=" + this.getClusterId() + ", settingKey=" + this.getSettingKey() + ")";
    }
}
