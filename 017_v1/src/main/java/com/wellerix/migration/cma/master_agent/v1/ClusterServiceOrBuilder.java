package com.wellerix.migration.cma.master_agent.v1;

/**
 * Implemented by both the ClusterService message and its builder, so read-only code can take
 * either one. Fields 2 to 5 are declared optional and have a hasX method, which tells an unset
 * field apart from one set to the empty string. Field 1, type, has no has method, so an unset type
 * reads back as the empty string. Its "Required" note is a convention only: nothing in this
 * interface enforces it. Each getXBytes method returns the same text as its string getter, encoded
 * as UTF-8.
 */
public interface ClusterServiceOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.ClusterService)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Required.
   * </pre>
   *
   * <code>string type = 1 [json_name = "type"];</code>
   * @return The type.
   */
  java.lang.String getType();
  /**
   * <pre>
   * Required.
   * </pre>
   *
   * <code>string type = 1 [json_name = "type"];</code>
   * @return The bytes for type.
   */
  com.google.protobuf.ByteString
      getTypeBytes();

  /**
   * <pre>
   * Cluster Service name.
   * </pre>
   *
   * <code>optional string name = 2 [json_name = "name"];</code>
   * @return Whether the name field is set.
   */
  boolean hasName();
  /**
   * <pre>
   * Cluster Service name.
   * </pre>
   *
   * <code>optional string name = 2 [json_name = "name"];</code>
   * @return The name.
   */
  java.lang.String getName();
  /**
   * <pre>
   * Cluster Service name.
   * </pre>
   *
   * <code>optional string name = 2 [json_name = "name"];</code>
   * @return The bytes for name.
   */
  com.google.protobuf.ByteString
      getNameBytes();

  /**
   * <pre>
   * Link to the Cluster Service console/web-interface.
   * </pre>
   *
   * <code>optional string link = 3 [json_name = "link"];</code>
   * @return Whether the link field is set.
   */
  boolean hasLink();
  /**
   * <pre>
   * Link to the Cluster Service console/web-interface.
   * </pre>
   *
   * <code>optional string link = 3 [json_name = "link"];</code>
   * @return The link.
   */
  java.lang.String getLink();
  /**
   * <pre>
   * Link to the Cluster Service console/web-interface.
   * </pre>
   *
   * <code>optional string link = 3 [json_name = "link"];</code>
   * @return The bytes for link.
   */
  com.google.protobuf.ByteString
      getLinkBytes();

  /**
   * <pre>
   * Cluster Service version.
   * </pre>
   *
   * <code>optional string version = 4 [json_name = "version"];</code>
   * @return Whether the version field is set.
   */
  boolean hasVersion();
  /**
   * <pre>
   * Cluster Service version.
   * </pre>
   *
   * <code>optional string version = 4 [json_name = "version"];</code>
   * @return The version.
   */
  java.lang.String getVersion();
  /**
   * <pre>
   * Cluster Service version.
   * </pre>
   *
   * <code>optional string version = 4 [json_name = "version"];</code>
   * @return The bytes for version.
   */
  com.google.protobuf.ByteString
      getVersionBytes();

  /**
   * <pre>
   * Service process USER name, which started these services.
   * </pre>
   *
   * <code>optional string process_user_name = 5 [json_name = "processUserName"];</code>
   * @return Whether the processUserName field is set.
   */
  boolean hasProcessUserName();
  /**
   * <pre>
   * Service process USER name, which started these services.
   * </pre>
   *
   * <code>optional string process_user_name = 5 [json_name = "processUserName"];</code>
   * @return The processUserName.
   */
  java.lang.String getProcessUserName();
  /**
   * <pre>
   * Service process USER name, which started these services.
   * </pre>
   *
   * <code>optional string process_user_name = 5 [json_name = "processUserName"];</code>
   * @return The bytes for processUserName.
   */
  com.google.protobuf.ByteString
      getProcessUserNameBytes();
}
