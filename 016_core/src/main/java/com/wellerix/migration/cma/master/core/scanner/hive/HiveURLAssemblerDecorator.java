/*
 * Wraps another assembler in a chain. If canDecorate() holds, doDecorate appends a segment to the
 * shared hiveConnectionOptions entry, then the same target assembler is handed to the wrapped one.
 * Every link therefore writes into the one map created by the outermost buildAssembler().
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HiveURLAssemblerDecorator extends HiveURLAssembler {

  private static final Logger LOGGER = LoggerFactory.getLogger(HiveURLAssemblerDecorator.class);

  protected HiveURLAssembler hiveURLAssembler;

  HiveURLAssemblerDecorator(HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration,
                            HiveURLAssembler hiveURLAssembler) {
    super(hiveURLAssemblerConfiguration);
    this.hiveURLAssembler = hiveURLAssembler;
  }

  protected abstract boolean canDecorate();

  protected abstract void doDecorate(HiveURLAssembler hiveURLAssembler);

  @Override
  protected final HiveURLAssembler buildAssembler(HiveURLAssembler hiveURLAssembler) {
    if (canDecorate()) {
      LOGGER.info("Decorated by {}", this.getClass().getSimpleName());
      doDecorate(hiveURLAssembler);
    }
    // Passes the original target on rather than the wrapped assembler itself, because only the
    // target's fieldValuesMap was created.
    return this.hiveURLAssembler.buildAssembler(hiveURLAssembler);
  }
}
