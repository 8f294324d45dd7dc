/*
 * Not-found exception with four messages: a generic one, or one naming the server id, the server
 * id and cluster id, or the view id. %d formats the Long ids, so a null id shows as "null".
 */
package com.wellerix.migration.cma.core.sources;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceNotFoundException extends NotFoundException {
  public SourceNotFoundException() {
    super("Source not found!!");
  }

  public SourceNotFoundException(Long sourceServerId) {
    super("Source not found with serverId %d!".formatted(sourceServerId));
  }

  public SourceNotFoundException(Long sourceServerId, String clusterId) {
    super("Source (serverId: %d, clusterId: %s) not found!".formatted(sourceServerId, clusterId));
  }

  public SourceNotFoundException(String viewId) {
    super("Source not found with viewId %s!".formatted(viewId));
  }
}
