/*
 * Fixed process exit codes: 101 and 102 for blueprint retrieval and saving, 151 and 152 for
 * template file reading and upload.
 */
package com.wellerix.migration;

public enum ExitCodes {

  ERROR_GETTING_BLUEPRINT_FROM_AMBARI(101),
  ERROR_SAVING_BLUEPRINT_TO_FILE_FROM_AMBARI(102),

  ERROR_READING_DT_FILE_DURING_UPLOAD(151),
  ERROR_DURING_DT_FILE_UPLOAD(152);

  final int exitCode;

  public int getCode() {
    return exitCode;
  }

  ExitCodes(int exitCode) {
    this.exitCode = exitCode;
  }
}
