/*
 * Composite id of TransitionUserSetting, made fresh by its getId; field names and types must match
 * the entity's two @Id fields.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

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
public class TransitionUserSettingPK implements Serializable {

    private String settingKey;
    private Long transitionId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass on a plain key object gives its own class, so a subclass or any other
        // type never matches.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionUserSettingPK that = (TransitionUserSettingPK) o;
        // A key missing transitionId or settingKey equals only the same instance, while hashCode
        // still accepts the nulls.
        return transitionId != null && Objects.equals(transitionId, that.transitionId)
                && settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        // Nulls are allowed here, so two incomplete keys can share a hash without being equal.
        return Objects.hash(transitionId, settingKey);
    }
}
