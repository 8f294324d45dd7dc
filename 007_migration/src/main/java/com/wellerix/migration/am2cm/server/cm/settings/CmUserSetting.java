/*
 * Maps one stored setting row for a Cloudera Manager cluster, identified by the server id, cluster
 * id and setting key, which together form the composite key declared through CmUserSettingPK. Two
 * read-only associations reuse those same key columns: one points to the owning CmCluster and one
 * to the UserSettingDef that shares the setting key. Instances come either from the no-argument
 * constructor that JPA needs or from the nested builder, which passes every collected field to the
 * all-argument constructor.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.hibernate.Hibernate;

@Entity
@IdClass(CmUserSettingPK.class)
public class CmUserSetting {

    @Id
    private Long cmServerId;

    @Id
    private String clusterId;

    @Id
    private String settingKey;
    /**
     * Every kind of value is stored here as a plain string, including names, versions, JDBC URLs
     * and passwords.
     */
    private String settingValue;
    /**
     * Label used to group the setting; CmUserSettingService fills it with "Cluster" when the
     * definition has no service, or with a camel-case form of the service name.
     */
    private String serviceDisplayName;

    /**
     * Both join columns are not insertable or updatable, so only the cmServerId and clusterId
     * fields write those columns; assigning cmCluster changes nothing on save, and the link is
     * only filled when the row is read back.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name="cmServerId", referencedColumnName="cmServerId", insertable = false, updatable = false),
            @JoinColumn(name="clusterId", referencedColumnName="clusterId", insertable = false, updatable = false)
    })
    private CmCluster cmCluster;

    /**
     * Joined on the settingKey column alone, so the rows for the same key in every cluster point
     * to one shared definition; like the cluster link, it is read-only.
     */
    @OneToOne
    @JoinColumn(name="settingKey", referencedColumnName="settingKey", insertable = false, updatable = false)
    private UserSettingDef userSettingDef;

    /**
     * Hibernate.getClass unwraps proxies, so a lazily loaded proxy equals the loaded entity with
     * the same key. Equality needs all three key parts of this instance to be non-null; an
     * instance missing any part equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        CmUserSetting that = (CmUserSetting) o;
        return cmServerId != null && Objects.equals(cmServerId, that.cmServerId) &&
                clusterId != null && Objects.equals(clusterId, that.clusterId) &&
                settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    /**
     * Hashes the same three key fields that equals compares, so an instance must not have its key
     * changed while it sits in a hash-based set.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cmServerId, clusterId, settingKey);
    }

    public static CmUserSetting.CmUserSettingBuilder builder() {
        return new CmUserSetting.CmUserSettingBuilder();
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

    public String getSettingValue() {
        return this.settingValue;
    }

    public String getServiceDisplayName() {
        return this.serviceDisplayName;
    }

    public CmCluster getCmCluster() {
        return this.cmCluster;
    }

    public UserSettingDef getUserSettingDef() {
        return this.userSettingDef;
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

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

    public void setServiceDisplayName(String serviceDisplayName) {
        this.serviceDisplayName = serviceDisplayName;
    }

    public void setCmCluster(CmCluster cmCluster) {
        this.cmCluster = cmCluster;
    }

    public void setUserSettingDef(UserSettingDef userSettingDef) {
        this.userSettingDef = userSettingDef;
    }

    @Override
    public String toString() {
        return "CmUserSetting(cmServerId=" + this.getCmServerId() + ", clusterId=" + this.getClusterId() + ", settingKey=" + this.getSettingKey() + ", settingValue=" + this.getSettingValue() + ", serviceDisplayName=" + this.getServiceDisplayName() + ", cmCluster=" + this.getCmCluster() + ", userSettingDef=" + this.getUserSettingDef() + ")";
    }

    public CmUserSetting() {
    }

    public CmUserSetting(Long cmServerId, String clusterId, String settingKey, String settingValue, String serviceDisplayName, CmCluster cmCluster, UserSettingDef userSettingDef) {
        this.cmServerId = cmServerId;
        this.clusterId = clusterId;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
        this.serviceDisplayName = serviceDisplayName;
        this.cmCluster = cmCluster;
        this.userSettingDef = userSettingDef;
    }

    /**
     * Each setter stores its value and returns the builder for chaining; build performs no checks,
     * and any field left unset reaches the entity as null.
     */
    public static class CmUserSettingBuilder {
        private Long cmServerId;
        private String clusterId;
        private String settingKey;
        private String settingValue;
        private String serviceDisplayName;
        private CmCluster cmCluster;
        private UserSettingDef userSettingDef;

        /**
         * Package-private, so callers outside the package must start from CmUserSetting.builder().
         */
        CmUserSettingBuilder() {
        }

        public CmUserSetting.CmUserSettingBuilder cmServerId(Long cmServerId) {
            this.cmServerId = cmServerId;
            return this;
        }

        public CmUserSetting.CmUserSettingBuilder clusterId(String clusterId) {
            this.clusterId = clusterId;
            return this;
        }

        public CmUserSetting.CmUserSettingBuilder settingKey(String settingKey) {
            this.settingKey = settingKey;
            return this;
        }

        public CmUserSetting.CmUserSettingBuilder settingValue(String settingValue) {
            this.settingValue = settingValue;
            return this;
        }

        public CmUserSetting.CmUserSettingBuilder serviceDisplayName(String serviceDisplayName) {
            this.serviceDisplayName = serviceDisplayName;
            return this;
        }

        public CmUserSetting.CmUserSettingBuilder cmCluster(CmCluster cmCluster) {
            this.cmCluster = cmCluster;
            return this;
        }

        public CmUserSetting.CmUserSettingBuilder userSettingDef(UserSettingDef userSettingDef) {
            this.userSettingDef = userSettingDef;
            return this;
        }

        public CmUserSetting build() {
            return new CmUserSetting(this.cmServerId, this.clusterId, this.settingKey, this.settingValue, this.serviceDisplayName, this.cmCluster, this.userSettingDef);
        }

        public String toString() {
            return "CmUserSetting.CmUserSettingBuilder(cmServerId=" + this.cmServerId + ", clusterId=" + this.clusterId + ", settingKey=" + this.settingKey + ", settingValue=" + this.settingValue + ", serviceDisplayName=" + this.serviceDisplayName + ", cmCluster=" + this.cmCluster + ", userSettingDef=" + this.userSettingDef + ")";
        }
    }
}
