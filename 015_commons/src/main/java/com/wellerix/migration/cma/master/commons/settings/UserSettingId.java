/*
 * Composite identity of a user setting, made of the owning entity id and the setting key.
 */
package com.wellerix.migration.cma.master.commons.settings;

public interface UserSettingId<E, K> {
    E getEntityId();

    K getSettingKey();
}
