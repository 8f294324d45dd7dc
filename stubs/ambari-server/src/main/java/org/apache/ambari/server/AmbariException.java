// Stand-in for the Ambari server's AmbariException (an IOException, as callers catch it as one).
package org.apache.ambari.server;

import java.io.IOException;

public class AmbariException extends IOException {
  public AmbariException(String message) {
    super(message);
  }
}
