package com.wellerix.migration.am2cm.server.transitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 
 * Class object which will be used to send transition data back to the client.
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionView {

  private Long id;

  private String name;

  private Long ambariServerId;

  private String ambariServerUrl;

  private Long cmServerId;

  private String cmServerUrl;

  private String sourceVersion;

  private String targetVersion;

  private String targetVersionToDisplay;

  /**
   * A primitive int, so a view built without a percent reports 0, unlike the Long ids, which stay
   * null.
   */
  private int percent;

  private String bgColor;

  private String fontColor;

  private String transitionTypeId;

}
