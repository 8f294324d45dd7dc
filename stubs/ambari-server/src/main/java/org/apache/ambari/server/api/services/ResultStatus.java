// Stand-in for the Ambari server's ResultStatus.
package org.apache.ambari.server.api.services;

/**
 * Only four statuses exist here, while Ambari's STATUS enum has more, such as CREATED and
 * ACCEPTED.
 */
public class ResultStatus {
  public enum STATUS {
    OK(200), BAD_REQUEST(400), NOT_FOUND(404), SERVER_ERROR(500);

    private final int code;

    STATUS(int code) {
      this.code = code;
    }

    public int getStatus() {
      return code;
    }
  }

  private final STATUS status;

  public ResultStatus(STATUS status) {
    this.status = status;
  }

  public STATUS getStatus() {
    return status;
  }
}
