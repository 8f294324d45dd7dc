package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only accessors shared by the UIFieldDefinition message and its builder. The four string
 * fields each come as a String and as UTF-8 bytes; size, orderNo and groupNo are plain ints.
 */
public interface UIFieldDefinitionOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.UIFieldDefinition)
    MessageOrBuilder {

  /**
   * @return The label.
   */
  String getLabel();
  /**
   * @return The bytes for label.
   */
  ByteString
      getLabelBytes();

  /**
   * @return The displayType.
   */
  String getDisplayType();
  /**
   * @return The bytes for displayType.
   */
  ByteString
      getDisplayTypeBytes();

  /**
   * @return The tooltipId.
   */
  String getTooltipId();
  /**
   * @return The bytes for tooltipId.
   */
  ByteString
      getTooltipIdBytes();

  /**
   * @return The size.
   */
  int getSize();

  /**
   * @return The prefixes.
   */
  String getPrefixes();
  /**
   * @return The bytes for prefixes.
   */
  ByteString
      getPrefixesBytes();

  /**
   * @return The orderNo.
   */
  int getOrderNo();

  /**
   * @return The groupNo.
   */
  int getGroupNo();
}
