package com.wellerix.migration.cma.master.commons.ansible.inventories;

import lombok.Builder;
import lombok.Getter;

/**
 * One group of an Ansible INI inventory: the group name and its host lines (one host per line,
 * each with its SSH settings).
 */
@Getter
@Builder
public class InventoryHostGroup {

    private final String key;
    private final String value;

    /**
     * The group as inventory text: the "[key]" header followed by its host lines.
     */
    @Override
    public String toString() {
        return "[%s]\n%s\n".formatted(key, value == null ? "" : value);
    }
}
