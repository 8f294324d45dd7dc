package com.wellerix.migration.cma.master_agent.v1;

/**
 * Read access shared by ExtensionEvent and its builder.
 */
public interface ExtensionEventOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.ExtensionEvent)
    com.google.protobuf.MessageOrBuilder {

  /**
   * @return The extensionId.
   */
  java.lang.String getExtensionId();
  /**
   * @return The bytes for extensionId.
   */
  com.google.protobuf.ByteString
      getExtensionIdBytes();

  /**
   * @return The eventType.
   */
  java.lang.String getEventType();
  /**
   * @return The bytes for eventType.
   */
  com.google.protobuf.ByteString
      getEventTypeBytes();

  /**
   * Repeated payload. The list is empty, not null, when no entries are set, and getPayload throws
   * for an index outside 0 to getPayloadCount() - 1.
   */
  java.util.List<KeyValueEntry> 
      getPayloadList();
  KeyValueEntry getPayload(int index);
  int getPayloadCount();
  java.util.List<? extends KeyValueEntryOrBuilder> 
      getPayloadOrBuilderList();
  KeyValueEntryOrBuilder getPayloadOrBuilder(
      int index);

  /**
   * @return The timestamp.
   */
  long getTimestamp();
}
