/*
 * Builds a non-base role config group named after a custom group by copying the base group of the
 * same role type and overriding items with the custom settings that Cache holds for that role type
 * and group name. ConfigHelper turns the cached key/value map into items. The result is null when
 * no base group matches.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.Utils;
import com.wellerix.migration.cmtemplate.model.Config;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroup;
import com.wellerix.migration.common.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CMRoleConfigGroupService {

    private final ConfigHelper configHelper;

    public CMRoleConfigGroupService(ConfigHelper configHelper) {
        this.configHelper = configHelper;
    }

    public ConfigHelper getConfigHelper() {
        return configHelper;
    }

    public RoleConfigGroup getNewRoleConfigGrp(List<RoleConfigGroup> roleConfigGroups, String groupName,
                                               Role role, String serviceName) {
        // The base group is found by name equality, so this generated name must equal the base
        // group's stored name.
        String roleName = Utils.generateBaseRoleName(serviceName, role.getType());
        RoleConfigGroup roleConfigGroupTmp = null;
        Map<String, String> newConfig;
        List<Item> itemList_new;

        // Only the first group with the base name is used; the loop breaks after building from it.
        for (RoleConfigGroup roleConfigGroup : roleConfigGroups) {
            // Find the base group of this role type
            if (roleConfigGroup.getName().equals(roleName)) {
                Config config = roleConfigGroup.getConfig();

                // new non-base group starting from the base group's settings
                roleConfigGroupTmp = new RoleConfigGroup();
                roleConfigGroupTmp.setBase(false);
                roleConfigGroupTmp.setDisplayName(groupName);
                roleConfigGroupTmp.setName(groupName);
                roleConfigGroupTmp.setRoleType(roleConfigGroup.getRoleType());
                roleConfigGroupTmp.setServiceRef(roleConfigGroup.getServiceRef());

                // Requires the cache to hold entries for both this role type and this group name.
                // A missing role type makes the chained get throw.
                newConfig = Cache.getInstance().getCustomRoleGrpConfigMap().get(role.getType()).get(groupName);
                // A new list is made so that removing overridden items does not change the base
                // group's own item list.
                List<Item> itemList = new ArrayList<>(config.getItems());
                itemList_new = configHelper.getAsItemList(newConfig);
                //removing value which has to be overridden
                for (Item item : itemList_new) {
                    String key = item.getName();
                    for (Item itemBase : itemList) {
                        if (itemBase.getName().equals(key)) {
                            itemList.remove(itemBase);
                            // Only the first base item with that name is removed.
                            break;
                        }
                    }
                }

                itemList.addAll(itemList_new);
                Config configTmp = new Config();
                configTmp.setItems(itemList);
                roleConfigGroupTmp.setConfig(configTmp);
                break;
            }
        }
        return roleConfigGroupTmp;
    }

}
