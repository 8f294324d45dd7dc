/*
 * Declares read-only access to a repeated list of OzoneLocation entries, usable on both the built
 * message and its builder.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.MessageOrBuilder;

public interface UpdateOzoneLocationsRequestOrBuilder extends
    MessageOrBuilder {

  java.util.List<OzoneLocation> 
      getOzoneLocationInfoList();
  /**
   * The index runs from zero to the count minus one.
   */
  OzoneLocation getOzoneLocationInfo(int index);
  int getOzoneLocationInfoCount();
  java.util.List<? extends OzoneLocationOrBuilder> 
      getOzoneLocationInfoOrBuilderList();
  OzoneLocationOrBuilder getOzoneLocationInfoOrBuilder(
      int index);
}
