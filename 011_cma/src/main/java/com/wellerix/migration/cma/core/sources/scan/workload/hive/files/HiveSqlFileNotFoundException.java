/*
 * Not-found error whose message carries the path of the missing file.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class HiveSqlFileNotFoundException extends NotFoundException {

  public HiveSqlFileNotFoundException(String path) {
    super("HqlFile not found on path %s".formatted(path));
  }
}
