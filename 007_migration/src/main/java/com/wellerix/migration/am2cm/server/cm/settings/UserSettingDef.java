/*
 * JPA entity for one user setting definition, keyed by settingKey, holding its value plus
 * presentation attributes such as label, display type, size, order and the
 * enabled/editable/visible flags.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Data
@ToString
public class UserSettingDef {

    @Id
    private String settingKey;
    private String settingValue;
    private String label;
    private String serviceName;
    private String displayType;
    private Integer size;
    private boolean enabled;
    private boolean editable;
    private boolean visible;
    private Integer orderNo;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Hibernate.getClass unwraps lazy proxies, so a proxy and its loaded entity are still
        // treated as the same class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }

        UserSettingDef that = (UserSettingDef) o;
        // Entities whose key is null never equal anything except themselves.
        return settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        // A constant per-class hash keeps the value stable even if settingKey changes while the
        // entity sits in a hash-based collection.
        return getClass().hashCode();
    }
}
