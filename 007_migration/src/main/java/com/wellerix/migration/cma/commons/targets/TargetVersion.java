/*
 * Describes one known target version: its version strings, repository locations, supported
 * transition types, default flag and minimum source runtime versions. Instances are made with the
 * Lombok builder and read through getters. getProductVersion pads a short version to four
 * dot-separated parts.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;
import org.apache.commons.lang3.StringUtils;

/**
 * Known version and bundle or repositories.
 */
@Getter
@SuperBuilder
public class TargetVersion {

  public static final int VERSION_DIGIT_NUM = 4;

  private final String version;

  private final String versionToDisplay;

  private final String fullVersion;

  private final String gplVersion;

  private final String clusterManagerVersion;

  private final String clusterManagerRepoBaseUrl;

  private final String clusterRepoUrl;

  private final TransitionTypes[] transitionTypes;

  private final boolean isDefault;

  private final List<String> minSourceRuntimeVersions;

  public String getVersionToDisplay() {
      return versionToDisplay;
  }

  public String getProductVersion() {
    List<String> digits = new ArrayList<>(Arrays.asList(version.split("\\.")));

    // full version case, e.g. 7.1.7.0
    if (digits.size() == VERSION_DIGIT_NUM) {
      return version;
    } else {
      // Complete version by adding extra dot plus zero to match the missing number
      for (int i = digits.size(); i < VERSION_DIGIT_NUM; i++) {
        digits.add("0");
      }
      return StringUtils.join(digits, ".");
    }
  }

}
