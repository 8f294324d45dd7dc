// Stand-in for the Ambari server's ResultSerializer.
package org.apache.ambari.server.api.services.serializers;

import org.apache.ambari.server.api.services.Result;

public interface ResultSerializer {
  Object serialize(Result result);
}
