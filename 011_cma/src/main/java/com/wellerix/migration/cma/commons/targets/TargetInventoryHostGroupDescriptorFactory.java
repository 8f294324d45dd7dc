/*
 * Chooses an inventory host-group descriptor factory from the target type at construction and
 * forwards each create call to it. The three CDP types each get a
 * CDPInventoryHostGroupDescriptorFactory built with that type. Any other value falls back to
 * DefaultInventoryHostGroupDescriptorFactory after logging a warning. The type stays readable
 * through the getter, while the delegate is private and fixed.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.ansible.DefaultInventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.targets.inventories.CDPInventoryHostGroupDescriptorFactory;

import java.util.Objects;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating <code>InventoryHostGroupDescriptor</code> objects for the selected target type
 */
public class TargetInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(TargetInventoryHostGroupDescriptorFactory.class);

  @Getter
  private final TargetTypeId targetTypeId;
  private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;

  public TargetInventoryHostGroupDescriptorFactory(final TargetTypeId targetTypeId) {
    this.targetTypeId = targetTypeId;

    // requireNonNull makes a null type fail with NullPointerException before any branch runs. The
    // default branch handles only enum constants not listed here; with the three current
    // TargetTypeId constants all listed, it is not reached.
    switch (Objects.requireNonNull(targetTypeId)) {
      case CDP_PVC_BASE:
      case CDP_PC:
      case CDP_PVC:
        this.inventoryHostGroupDescriptorFactory = new CDPInventoryHostGroupDescriptorFactory(targetTypeId);
        break;
      default:
        LOGGER.warn("Using default TargetInventoryHostGroupDescriptorFactory implementation because targetType {} is not yet supported",
            targetTypeId);
        this.inventoryHostGroupDescriptorFactory = new DefaultInventoryHostGroupDescriptorFactory();
    }
  }

  @Override
  public InventoryHostGroupDescriptor create(final String key,
                                             final HostType hostGroupType,
                                             final String service,
                                             final String component,
                                             final SourceCluster sourceCluster,
                                             final TargetCluster targetCluster) {
    // All six arguments pass through unchanged; the delegate fixed in the constructor alone
    // decides the descriptor returned.
    return this.inventoryHostGroupDescriptorFactory.create(key, hostGroupType, service, component, sourceCluster, targetCluster);
  }

}
