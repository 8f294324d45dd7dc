/*
 * Source of CM connection settings; CommandLineHelper prompts only when its base URL or token is
 * blank.
 */
package com.wellerix.migration;

public interface CmConfigInputHandler {
  String getAuthType();

  String getCMServerBaseUrl();

  String getCmApiEndpoint(CMAuthType authType);

  Integer getCMPort();

  String getCMProtocol();

  String getCMUsername();

  String getCMPassword();

  String getCMToken();

  String getClusterName();
}
