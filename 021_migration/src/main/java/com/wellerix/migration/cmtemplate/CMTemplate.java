/*
 * Marks a template type and supplies the file name to write it to.
 */
package com.wellerix.migration.cmtemplate;

public interface CMTemplate {
    String getFileName();
}
