/*
 * A serializable composite key made of server id, cluster id and setting key, where equals and
 * hashCode both use all three fields.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
@ToString
public class TargetUserSettingPK implements Serializable  {
    private Long targetServerId;

    private String targetClusterId;

    private String settingKey;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies before the class comparison, so a subclass instance
        // never matches.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        TargetUserSettingPK that = (TargetUserSettingPK) o;
        // A null in any field makes this unequal to every other key, so a partly built key equals
        // only itself, while hashCode still tolerates nulls.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId) &&
               targetClusterId != null && Objects.equals(targetClusterId, that.targetClusterId) &&
               settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetServerId, targetClusterId, settingKey);
    }
}
