/*
 * Builds an anonymous UserSettingId that returns the captured entity id and setting key.
 */
package com.wellerix.migration.cma.master.commons.settings;

public class UserSettingUtils {
    public static <E, K> UserSettingId<E, K> createUserSettingId(E entityId, K settingKey) {
        // The anonymous class overrides neither equals nor hashCode, so two ids built from equal
        // parts are not equal to each other.
        return new UserSettingId<>() {

            @Override
            public E getEntityId() {
                return entityId;
            }

            @Override
            public K getSettingKey() {
                return settingKey;
            }
        };
    }
}
