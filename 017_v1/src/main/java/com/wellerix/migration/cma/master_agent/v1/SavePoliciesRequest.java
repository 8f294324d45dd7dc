/*
 * Defines an immutable message carrying one optional cluster identifier and five repeated fields
 * (policy messages, service definition messages, and user, group and role name strings), plus a
 * mutable Builder that assembles it. The Builder keeps each message-typed field either directly or
 * in a lazily created nested field builder, and its bitField0_ records both whether the cluster
 * identifier is present and which lists it currently owns a private mutable copy of. buildPartial
 * hands those lists to a new message, wrapping or freezing them so the message never changes.
 * Parsing runs the same Builder through mergeFrom over a CodedInputStream. Serialization writes
 * fields in number order, then unknown fields, and caches its size.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Protobuf type {@code cma.master_agent.v1.SavePoliciesRequest}
 */
public final class SavePoliciesRequest extends
    com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.SavePoliciesRequest)
    SavePoliciesRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SavePoliciesRequest.newBuilder() to construct.
  private SavePoliciesRequest(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    // buildPartial assigns policies_ and serviceDefinitions_ on every build; the three string
    // lists keep their empty initializers unless the matching builder bit is set.
    super(builder);
  }
  /**
   * Called only for DEFAULT_INSTANCE and newInstance. It sets every list to an empty immutable
   * list and leaves managedClusterId_ null, which the getters read as the default cluster
   * identifier.
   */
  private SavePoliciesRequest() {
    policies_ = java.util.Collections.emptyList();
    serviceDefinitions_ = java.util.Collections.emptyList();
    userNames_ = com.google.protobuf.LazyStringArrayList.emptyList();
    groupNames_ = com.google.protobuf.LazyStringArrayList.emptyList();
    roleNames_ = com.google.protobuf.LazyStringArrayList.emptyList();
  }

  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected java.lang.Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a fresh empty message rather than the shared DEFAULT_INSTANCE, so the base class
    // gets an object it may fill.
    return new SavePoliciesRequest();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // Schema descriptor held by the outer descriptor class; hashCode mixes it in, and
    // Builder.getDescriptorForType returns the same object.
    return com.wellerix.migration.cma.master_agent.v1.Ranger.internal_static_cma_master_agent_v1_SavePoliciesRequest_descriptor;
  }

  @java.lang.Override
  protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table backs reflective get and set by field descriptor;
    // ensureFieldAccessorsInitialized binds it to this class and its Builder on first use.
    return com.wellerix.migration.cma.master_agent.v1.Ranger.internal_static_cma_master_agent_v1_SavePoliciesRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.class, com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.Builder.class);
  }

  /**
   * Only bit 0x1 is used in the message: it is set when the builder had managed_cluster_id
   * present, so hasManagedClusterId can tell an absent field from one set to the default value.
   */
  private int bitField0_;
  public static final int MANAGED_CLUSTER_ID_FIELD_NUMBER = 1;
  /**
   * Null when the field was never set; the getters then substitute
   * ManagedClusterId.getDefaultInstance(), so they never return null.
   */
  private com.wellerix.migration.cma.master_agent.v1.ManagedClusterId managedClusterId_;
  /**
   * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
   * @return Whether the managedClusterId field is set.
   */
  @java.lang.Override
  public boolean hasManagedClusterId() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
   * @return The managedClusterId.
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.ManagedClusterId getManagedClusterId() {
    // Presence is not checked here: an unset field yields the default instance, so a caller that
    // must tell the two apart should call hasManagedClusterId first.
    return managedClusterId_ == null ? com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.getDefaultInstance() : managedClusterId_;
  }
  /**
   * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder() {
    // The message cannot change, so its OrBuilder view is simply the stored value or the default
    // instance.
    return managedClusterId_ == null ? com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.getDefaultInstance() : managedClusterId_;
  }

  public static final int POLICIES_FIELD_NUMBER = 2;
  /**
   * Always assigned by the no-arg constructor or by Builder.buildPartialRepeatedFields, and never
   * modified by this message afterwards.
   */
  @SuppressWarnings("serial")
  private java.util.List<com.wellerix.migration.cma.master_agent.v1.Policy> policies_;
  /**
   * <pre>
   * policies
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
   */
  @java.lang.Override
  public java.util.List<com.wellerix.migration.cma.master_agent.v1.Policy> getPoliciesList() {
    // Returns the stored list itself, without copying; the builder wrapped it or handed over an
    // empty or already-shared list before building.
    return policies_;
  }
  /**
   * <pre>
   * policies
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
   */
  @java.lang.Override
  public java.util.List<? extends com.wellerix.migration.cma.master_agent.v1.PolicyOrBuilder> 
      getPoliciesOrBuilderList() {
    // Same list as getPoliciesList, typed as the read-only OrBuilder view.
    return policies_;
  }
  /**
   * <pre>
   * policies
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
   */
  @java.lang.Override
  public int getPoliciesCount() {
    return policies_.size();
  }
  /**
   * <pre>
   * policies
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.Policy getPolicies(int index) {
    // An index outside 0 to count minus 1 throws IndexOutOfBoundsException, as List.get does.
    return policies_.get(index);
  }
  /**
   * <pre>
   * policies
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.PolicyOrBuilder getPoliciesOrBuilder(
      int index) {
    return policies_.get(index);
  }

  public static final int SERVICE_DEFINITIONS_FIELD_NUMBER = 3;
  /**
   * Stored and handed over exactly like policies_: assigned on every build and never changed
   * afterwards.
   */
  @SuppressWarnings("serial")
  private java.util.List<com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition> serviceDefinitions_;
  /**
   * <pre>
   * service definitions
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
   */
  @java.lang.Override
  public java.util.List<com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition> getServiceDefinitionsList() {
    return serviceDefinitions_;
  }
  /**
   * <pre>
   * service definitions
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
   */
  @java.lang.Override
  public java.util.List<? extends com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinitionOrBuilder> 
      getServiceDefinitionsOrBuilderList() {
    return serviceDefinitions_;
  }
  /**
   * <pre>
   * service definitions
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
   */
  @java.lang.Override
  public int getServiceDefinitionsCount() {
    return serviceDefinitions_.size();
  }
  /**
   * <pre>
   * service definitions
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition getServiceDefinitions(int index) {
    // Same bounds rule as getPolicies: valid indexes run from 0 to count minus 1.
    return serviceDefinitions_.get(index);
  }
  /**
   * <pre>
   * service definitions
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinitionOrBuilder getServiceDefinitionsOrBuilder(
      int index) {
    return serviceDefinitions_.get(index);
  }

  public static final int USER_NAMES_FIELD_NUMBER = 4;
  /**
   * LazyStringArrayList keeps each element as either a String or a UTF-8 ByteString and converts
   * between them on access; getRaw exposes whichever form is stored.
   */
  private com.google.protobuf.LazyStringArrayList userNames_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <pre>
   * users
   * </pre>
   *
   * <code>repeated string user_names = 4;</code>
   * @return A list containing the userNames.
   */
  public com.google.protobuf.ProtocolStringList
      getUserNamesList() {
    // Returns the stored list itself; the builder froze it with makeImmutable, or it is the
    // immutable empty list, before the message received it.
    return userNames_;
  }
  /**
   * <pre>
   * users
   * </pre>
   *
   * <code>repeated string user_names = 4;</code>
   * @return The count of userNames.
   */
  public int getUserNamesCount() {
    return userNames_.size();
  }
  /**
   * <pre>
   * users
   * </pre>
   *
   * <code>repeated string user_names = 4;</code>
   * @param index The index of the element to return.
   * @return The userNames at the given index.
   */
  public java.lang.String getUserNames(int index) {
    // A ByteString element, such as one read from the wire, is converted to a String when read
    // through this accessor.
    return userNames_.get(index);
  }
  /**
   * <pre>
   * users
   * </pre>
   *
   * <code>repeated string user_names = 4;</code>
   * @param index The index of the value to return.
   * @return The bytes of the userNames at the given index.
   */
  public com.google.protobuf.ByteString
      getUserNamesBytes(int index) {
    // Returns the UTF-8 bytes of the element, encoding a stored String when needed.
    return userNames_.getByteString(index);
  }

  public static final int GROUP_NAMES_FIELD_NUMBER = 5;
  /**
   * Same storage and freezing rules as userNames_; the builder tracks it with bit 0x10.
   */
  private com.google.protobuf.LazyStringArrayList groupNames_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <pre>
   * groups
   * </pre>
   *
   * <code>repeated string group_names = 5;</code>
   * @return A list containing the groupNames.
   */
  public com.google.protobuf.ProtocolStringList
      getGroupNamesList() {
    return groupNames_;
  }
  /**
   * <pre>
   * groups
   * </pre>
   *
   * <code>repeated string group_names = 5;</code>
   * @return The count of groupNames.
   */
  public int getGroupNamesCount() {
    return groupNames_.size();
  }
  /**
   * <pre>
   * groups
   * </pre>
   *
   * <code>repeated string group_names = 5;</code>
   * @param index The index of the element to return.
   * @return The groupNames at the given index.
   */
  public java.lang.String getGroupNames(int index) {
    // Same bounds rule as getUserNames.
    return groupNames_.get(index);
  }
  /**
   * <pre>
   * groups
   * </pre>
   *
   * <code>repeated string group_names = 5;</code>
   * @param index The index of the value to return.
   * @return The bytes of the groupNames at the given index.
   */
  public com.google.protobuf.ByteString
      getGroupNamesBytes(int index) {
    return groupNames_.getByteString(index);
  }

  public static final int ROLE_NAMES_FIELD_NUMBER = 6;
  /**
   * Same storage and freezing rules as userNames_; the builder tracks it with bit 0x20.
   */
  private com.google.protobuf.LazyStringArrayList roleNames_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <pre>
   * roles
   * </pre>
   *
   * <code>repeated string role_names = 6;</code>
   * @return A list containing the roleNames.
   */
  public com.google.protobuf.ProtocolStringList
      getRoleNamesList() {
    return roleNames_;
  }
  /**
   * <pre>
   * roles
   * </pre>
   *
   * <code>repeated string role_names = 6;</code>
   * @return The count of roleNames.
   */
  public int getRoleNamesCount() {
    return roleNames_.size();
  }
  /**
   * <pre>
   * roles
   * </pre>
   *
   * <code>repeated string role_names = 6;</code>
   * @param index The index of the element to return.
   * @return The roleNames at the given index.
   */
  public java.lang.String getRoleNames(int index) {
    // Same bounds rule as getUserNames.
    return roleNames_.get(index);
  }
  /**
   * <pre>
   * roles
   * </pre>
   *
   * <code>repeated string role_names = 6;</code>
   * @param index The index of the value to return.
   * @return The bytes of the roleNames at the given index.
   */
  public com.google.protobuf.ByteString
      getRoleNamesBytes(int index) {
    return roleNames_.getByteString(index);
  }

  /**
   * Cache for isInitialized: -1 means not yet computed, 1 true, 0 false.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // There are no required fields or required sub-messages to check, so the first call stores 1
    // and every later call returns true from the cache.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Fields go out in field-number order. The cluster identifier is written only when its
    // presence bit is set, so an unset field writes nothing rather than an empty sub-message.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getManagedClusterId());
    }
    // Each list element becomes its own length-delimited record tagged with the field number; an
    // empty list writes nothing.
    for (int i = 0; i < policies_.size(); i++) {
      output.writeMessage(2, policies_.get(i));
    }
    for (int i = 0; i < serviceDefinitions_.size(); i++) {
      output.writeMessage(3, serviceDefinitions_.get(i));
    }
    for (int i = 0; i < userNames_.size(); i++) {
      // getRaw hands over the stored String or ByteString, so an element already held as bytes is
      // written without being converted to a String first.
      com.google.protobuf.GeneratedMessageV3.writeString(output, 4, userNames_.getRaw(i));
    }
    for (int i = 0; i < groupNames_.size(); i++) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 5, groupNames_.getRaw(i));
    }
    for (int i = 0; i < roleNames_.size(); i++) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 6, roleNames_.getRaw(i));
    }
    // Unknown fields kept from parsing are written last, so fields this class does not recognize
    // survive a parse and re-serialize round trip.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. The message cannot change, so the first computed size is cached
    // and returned from then on.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the length varint and the nested message's own bytes.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, getManagedClusterId());
    }
    for (int i = 0; i < policies_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, policies_.get(i));
    }
    for (int i = 0; i < serviceDefinitions_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, serviceDefinitions_.get(i));
    }
    {
      // For string lists the tags are counted separately. Fields 4 to 6 with wire type 2 give tags
      // 34, 42 and 50, each one byte, hence 1 times the element count. For ["ab", "c"] dataSize is
      // (1+2)+(1+1)=5, and the field adds 5+2=7 bytes.
      int dataSize = 0;
      for (int i = 0; i < userNames_.size(); i++) {
        dataSize += computeStringSizeNoTag(userNames_.getRaw(i));
      }
      size += dataSize;
      // getUserNamesList returns userNames_ itself, so this adds one tag byte per element.
      size += 1 * getUserNamesList().size();
    }
    {
      int dataSize = 0;
      for (int i = 0; i < groupNames_.size(); i++) {
        dataSize += computeStringSizeNoTag(groupNames_.getRaw(i));
      }
      size += dataSize;
      // One tag byte per group name, as for user names.
      size += 1 * getGroupNamesList().size();
    }
    {
      int dataSize = 0;
      for (int i = 0; i < roleNames_.size(); i++) {
        dataSize += computeStringSizeNoTag(roleNames_.getRaw(i));
      }
      size += dataSize;
      // One tag byte per role name, as for user names.
      size += 1 * getRoleNamesList().size();
    }
    // Unknown fields are counted too, matching what writeTo emits last.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    // Identity shortcut first. An object of any other type goes to the base class comparison,
    // which works from descriptors and field values.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest)) {
      return super.equals(obj);
    }
    com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest other = (com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest) obj;

    // Presence is compared before values, so a message with the cluster identifier explicitly set
    // to its default differs from one where it is absent.
    if (hasManagedClusterId() != other.hasManagedClusterId()) return false;
    if (hasManagedClusterId()) {
      if (!getManagedClusterId()
          .equals(other.getManagedClusterId())) return false;
    }
    // Lists compare element by element in order, so the same policies in a different order make
    // the messages unequal.
    if (!getPoliciesList()
        .equals(other.getPoliciesList())) return false;
    if (!getServiceDefinitionsList()
        .equals(other.getServiceDefinitionsList())) return false;
    if (!getUserNamesList()
        .equals(other.getUserNamesList())) return false;
    if (!getGroupNamesList()
        .equals(other.getGroupNamesList())) return false;
    if (!getRoleNamesList()
        .equals(other.getRoleNamesList())) return false;
    // Unknown fields count as well: two messages with identical known fields but different
    // unrecognized data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // memoizedHashCode is 0 until the first computation; the message cannot change, so the cached
    // value stays valid.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Seeds with 41 and the descriptor. Then, for each present or non-empty field, it mixes in the
    // field number (times 37) and the value's hash (times 53). An absent identifier and empty
    // lists add nothing, in line with equals treating such messages as equal.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasManagedClusterId()) {
      hash = (37 * hash) + MANAGED_CLUSTER_ID_FIELD_NUMBER;
      hash = (53 * hash) + getManagedClusterId().hashCode();
    }
    if (getPoliciesCount() > 0) {
      hash = (37 * hash) + POLICIES_FIELD_NUMBER;
      hash = (53 * hash) + getPoliciesList().hashCode();
    }
    if (getServiceDefinitionsCount() > 0) {
      hash = (37 * hash) + SERVICE_DEFINITIONS_FIELD_NUMBER;
      hash = (53 * hash) + getServiceDefinitionsList().hashCode();
    }
    if (getUserNamesCount() > 0) {
      hash = (37 * hash) + USER_NAMES_FIELD_NUMBER;
      hash = (53 * hash) + getUserNamesList().hashCode();
    }
    if (getGroupNamesCount() > 0) {
      hash = (37 * hash) + GROUP_NAMES_FIELD_NUMBER;
      hash = (53 * hash) + getGroupNamesList().hashCode();
    }
    if (getRoleNamesCount() > 0) {
      hash = (37 * hash) + ROLE_NAMES_FIELD_NUMBER;
      hash = (53 * hash) + getRoleNamesList().hashCode();
    }
    // Unknown fields are mixed in last, because equals also compares them.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Each in-memory overload delegates to PARSER, which throws InvalidProtocolBufferException on
    // malformed input.
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // The stream overloads go through parseWithIOException, so an IOException from the stream
    // reaches the caller as an IOException and is not wrapped in a protocol exception.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can
    // follow one another on one stream. It returns null if the stream is already at its end.
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    // Parses from a stream the caller has already positioned; parsing stops at end of input or at
    // an end-group tag.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder yields a plain empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest prototype) {
    // Copies every set field of prototype into a fresh builder through the typed mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance has nothing to merge, so mergeFrom is skipped. Any other message merges
    // its fields in, sharing its immutable lists until the builder writes to them.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
    // The builder is attached to a parent builder, so edits inside it are reported to the
    // enclosing builder through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.SavePoliciesRequest}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.SavePoliciesRequest)
      com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message class returns.
      return com.wellerix.migration.cma.master_agent.v1.Ranger.internal_static_cma_master_agent_v1_SavePoliciesRequest_descriptor;
    }

    @java.lang.Override
    protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.wellerix.migration.cma.master_agent.v1.Ranger.internal_static_cma_master_agent_v1_SavePoliciesRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.class, com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.newBuilder()
    private Builder() {
      // A plain builder creates nested field builders lazily unless the global flag below forces
      // them.
      maybeForceBuilderInitialization();
    }

    private Builder(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      // The parent receives change notifications when this builder sits inside another message's
      // builder.
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the library-wide alwaysUseFieldBuilders flag is set, the three message-typed fields
      // switch to field-builder storage at once, instead of waiting for a builder-style accessor.
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getManagedClusterIdFieldBuilder();
        getPoliciesFieldBuilder();
        getServiceDefinitionsFieldBuilder();
      }
    }
    @java.lang.Override
    public Builder clear() {
      // Resets to the empty state: presence and list-ownership bits are cleared, direct values are
      // reset, and existing nested builders are disposed or emptied.
      super.clear();
      bitField0_ = 0;
      managedClusterId_ = null;
      // The cluster-identifier field builder is dropped entirely, so later reads fall back to
      // managedClusterId_.
      if (managedClusterIdBuilder_ != null) {
        managedClusterIdBuilder_.dispose();
        managedClusterIdBuilder_ = null;
      }
      // A repeated field builder, once created, is kept and only emptied; policies_ stays null
      // while the field builder owns the data.
      if (policiesBuilder_ == null) {
        policies_ = java.util.Collections.emptyList();
      } else {
        policies_ = null;
        policiesBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000002);
      // Same treatment as policies: the field builder is emptied if present, otherwise the shared
      // empty list is restored.
      if (serviceDefinitionsBuilder_ == null) {
        serviceDefinitions_ = java.util.Collections.emptyList();
      } else {
        serviceDefinitions_ = null;
        serviceDefinitionsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      // The string lists go back to the immutable empty list; the next add copies into a
      // modifiable list through the matching ensure method.
      userNames_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      groupNames_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      roleNames_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.wellerix.migration.cma.master_agent.v1.Ranger.internal_static_cma_master_agent_v1_SavePoliciesRequest_descriptor;
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest getDefaultInstanceForType() {
      return com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.getDefaultInstance();
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest build() {
      // buildPartial does the work. The initialization check cannot fail for this message because
      // it has no required fields, so build never throws here.
      com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest buildPartial() {
      // The new message first receives both message lists, which are always handed over, and then
      // the optional parts only when some builder bit is set.
      com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest result = new com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      // Tells the base class that a message was produced from the current state.
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest result) {
      // If the builder owns a mutable ArrayList (bit 0x2), it is wrapped unmodifiable and the bit
      // is cleared. Message and builder then share one list, and the cleared bit forces the next
      // builder change to copy first, leaving the built message untouched.
      if (policiesBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0)) {
          policies_ = java.util.Collections.unmodifiableList(policies_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.policies_ = policies_;
      } else {
        // With a field builder in use, its build() supplies the list of finished messages.
        result.policies_ = policiesBuilder_.build();
      }
      // Same hand-over rule for service definitions, using bit 0x4.
      if (serviceDefinitionsBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          serviceDefinitions_ = java.util.Collections.unmodifiableList(serviceDefinitions_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.serviceDefinitions_ = serviceDefinitions_;
      } else {
        result.serviceDefinitions_ = serviceDefinitionsBuilder_.build();
      }
    }

    private void buildPartial0(com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest result) {
      // Copies only what the bits mark: the identifier when present, and each string list the
      // builder touched. to_bitField0_ carries just the presence bit into the message, because the
      // ownership bits mean nothing there.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // With a nested builder active, its build() produces the value; otherwise the directly
        // stored message is used.
        result.managedClusterId_ = managedClusterIdBuilder_ == null
            ? managedClusterId_
            : managedClusterIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        // makeImmutable freezes the list in place before it is shared, so later edits here go
        // through ensureUserNamesIsMutable and copy it, and the built message is not changed.
        userNames_.makeImmutable();
        result.userNames_ = userNames_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        groupNames_.makeImmutable();
        result.groupNames_ = groupNames_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        roleNames_.makeImmutable();
        result.roleNames_ = roleNames_;
      }
      // OR keeps any bits already set on result; a fresh message starts at 0, so in practice this
      // stores the presence bit.
      result.bitField0_ |= to_bitField0_;
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      // The reflective overrides that follow only delegate to the base class, which works through
      // the field accessor table; they narrow the return type to Builder for chaining.
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, java.lang.Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Another SavePoliciesRequest takes the typed path below; any other message type goes
      // through the base class's reflective merge.
      if (other instanceof com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest) {
        return mergeFrom((com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.getDefaultInstance()) return this;
      // A present cluster identifier is merged field by field into any existing value rather than
      // replacing it.
      if (other.hasManagedClusterId()) {
        mergeManagedClusterId(other.getManagedClusterId());
      }
      if (policiesBuilder_ == null) {
        // When this list is empty, it adopts other's immutable list outright and clears bit 0x2,
        // so nothing is copied until this builder next writes; otherwise it appends. Example:
        // merging 2 policies into an empty builder shares the list, while merging them into 1
        // existing policy copies to an ArrayList of 3.
        if (!other.policies_.isEmpty()) {
          if (policies_.isEmpty()) {
            policies_ = other.policies_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensurePoliciesIsMutable();
            policies_.addAll(other.policies_);
          }
          onChanged();
        }
      } else {
        if (!other.policies_.isEmpty()) {
          // An empty field builder is discarded and other's list adopted directly; a field builder
          // is created again only if the global flag requires one.
          if (policiesBuilder_.isEmpty()) {
            policiesBuilder_.dispose();
            policiesBuilder_ = null;
            policies_ = other.policies_;
            bitField0_ = (bitField0_ & ~0x00000002);
            policiesBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getPoliciesFieldBuilder() : null;
          } else {
            // A non-empty field builder appends other's policies after its own.
            policiesBuilder_.addAllMessages(other.policies_);
          }
        }
      }
      // Same adopt-or-append rule as for policies, with bit 0x4.
      if (serviceDefinitionsBuilder_ == null) {
        if (!other.serviceDefinitions_.isEmpty()) {
          if (serviceDefinitions_.isEmpty()) {
            serviceDefinitions_ = other.serviceDefinitions_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureServiceDefinitionsIsMutable();
            serviceDefinitions_.addAll(other.serviceDefinitions_);
          }
          onChanged();
        }
      } else {
        if (!other.serviceDefinitions_.isEmpty()) {
          if (serviceDefinitionsBuilder_.isEmpty()) {
            serviceDefinitionsBuilder_.dispose();
            serviceDefinitionsBuilder_ = null;
            serviceDefinitions_ = other.serviceDefinitions_;
            bitField0_ = (bitField0_ & ~0x00000004);
            serviceDefinitionsBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getServiceDefinitionsFieldBuilder() : null;
          } else {
            serviceDefinitionsBuilder_.addAllMessages(other.serviceDefinitions_);
          }
        }
      }
      // String lists follow the same adopt-or-append rule, but adopting sets bit 0x8 so the list
      // reaches the next build. The adopted list is frozen, and ensureUserNamesIsMutable checks
      // isModifiable rather than the bit, so it is still copied before any change.
      if (!other.userNames_.isEmpty()) {
        if (userNames_.isEmpty()) {
          userNames_ = other.userNames_;
          bitField0_ |= 0x00000008;
        } else {
          ensureUserNamesIsMutable();
          userNames_.addAll(other.userNames_);
        }
        onChanged();
      }
      // Same rule for group names, under bit 0x10.
      if (!other.groupNames_.isEmpty()) {
        if (groupNames_.isEmpty()) {
          groupNames_ = other.groupNames_;
          bitField0_ |= 0x00000010;
        } else {
          ensureGroupNamesIsMutable();
          groupNames_.addAll(other.groupNames_);
        }
        onChanged();
      }
      // Same rule for role names, under bit 0x20.
      if (!other.roleNames_.isEmpty()) {
        if (roleNames_.isEmpty()) {
          roleNames_ = other.roleNames_;
          bitField0_ |= 0x00000020;
        } else {
          ensureRoleNamesIsMutable();
          roleNames_.addAll(other.roleNames_);
        }
        onChanged();
      }
      // Unknown fields from other are merged in, and onChanged notifies any parent builder.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // No required fields exist, so a builder is always complete enough to build.
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected up front with NullPointerException, before any input is read.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is (field number << 3) | wire type, and the cases below are the
          // length-delimited forms of fields 1 to 6; for example field 2 gives (2 << 3) | 2 = 18.
          // readTag returns 0 at end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Parses into the nested builder, so repeated occurrences of field 1 merge into one
              // value instead of the last replacing earlier ones; this also switches the field to
              // field-builder storage.
              input.readMessage(
                  getManagedClusterIdFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              // Each occurrence of tag 18 parses one Policy and appends it after any policies
              // already in the builder.
              com.wellerix.migration.cma.master_agent.v1.Policy m =
                  input.readMessage(
                      com.wellerix.migration.cma.master_agent.v1.Policy.parser(),
                      extensionRegistry);
              if (policiesBuilder_ == null) {
                ensurePoliciesIsMutable();
                policies_.add(m);
              } else {
                policiesBuilder_.addMessage(m);
              }
              break;
            } // case 18
            case 26: {
              // Each occurrence of tag 26 appends one service definition in the same way.
              com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition m =
                  input.readMessage(
                      com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.parser(),
                      extensionRegistry);
              if (serviceDefinitionsBuilder_ == null) {
                ensureServiceDefinitionsIsMutable();
                serviceDefinitions_.add(m);
              } else {
                serviceDefinitionsBuilder_.addMessage(m);
              }
              break;
            } // case 26
            case 34: {
              // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException,
              // so the stored names are always valid text.
              java.lang.String s = input.readStringRequireUtf8();
              ensureUserNamesIsMutable();
              userNames_.add(s);
              break;
            } // case 34
            case 42: {
              // Group names get the same UTF-8 check before being appended.
              java.lang.String s = input.readStringRequireUtf8();
              ensureGroupNamesIsMutable();
              groupNames_.add(s);
              break;
            } // case 42
            case 50: {
              // Role names get the same UTF-8 check before being appended.
              java.lang.String s = input.readStringRequireUtf8();
              ensureRoleNamesIsMutable();
              roleNames_.add(s);
              break;
            } // case 50
            default: {
              // Unrecognized tags are kept in the unknown field set; a false return means an
              // end-group tag closed this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the underlying IOException when the protocol exception only
        // wrapped one, so stream failures surface with their own type.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so fields parsed before the error stay in this builder; PARSER
        // relies on this to attach a partial message to the exception.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 means managed_cluster_id is present. Bits 0x2 and 0x4 mean policies_ and
     * serviceDefinitions_ are this builder's own mutable ArrayLists. Bits 0x8, 0x10 and 0x20 mean
     * the user, group and role name lists were touched and go to the next built message.
     */
    private int bitField0_;

    /**
     * At most one of managedClusterId_ and managedClusterIdBuilder_ holds the value: once the
     * field builder exists, managedClusterId_ is set to null and all reads and writes go through
     * the field builder.
     */
    private com.wellerix.migration.cma.master_agent.v1.ManagedClusterId managedClusterId_;
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.ManagedClusterId, com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.Builder, com.wellerix.migration.cma.master_agent.v1.ManagedClusterIdOrBuilder> managedClusterIdBuilder_;
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     * @return Whether the managedClusterId field is set.
     */
    public boolean hasManagedClusterId() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     * @return The managedClusterId.
     */
    public com.wellerix.migration.cma.master_agent.v1.ManagedClusterId getManagedClusterId() {
      // Reads from whichever storage is active, and falls back to the default instance when
      // nothing has been set.
      if (managedClusterIdBuilder_ == null) {
        return managedClusterId_ == null ? com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.getDefaultInstance() : managedClusterId_;
      } else {
        return managedClusterIdBuilder_.getMessage();
      }
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder setManagedClusterId(com.wellerix.migration.cma.master_agent.v1.ManagedClusterId value) {
      // Replaces any previous value outright and marks the field present; on the plain path a null
      // value throws NullPointerException.
      if (managedClusterIdBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        managedClusterId_ = value;
      } else {
        managedClusterIdBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder setManagedClusterId(
        com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.Builder builderForValue) {
      // builderForValue is built immediately, so later changes to that builder do not reach this
      // one.
      if (managedClusterIdBuilder_ == null) {
        managedClusterId_ = builderForValue.build();
      } else {
        managedClusterIdBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder mergeManagedClusterId(com.wellerix.migration.cma.master_agent.v1.ManagedClusterId value) {
      // Merges only into a real existing value. If the field is set and is not the default
      // instance, value goes through a nested builder for a field-by-field merge; otherwise value
      // simply replaces it. Example: an existing id with one field set, merged with an id that
      // sets another field, keeps both.
      if (managedClusterIdBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0) &&
          managedClusterId_ != null &&
          managedClusterId_ != com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.getDefaultInstance()) {
          getManagedClusterIdBuilder().mergeFrom(value);
        } else {
          managedClusterId_ = value;
        }
      } else {
        managedClusterIdBuilder_.mergeFrom(value);
      }
      // After the replace path managedClusterId_ holds the value; in the nested-builder path,
      // getManagedClusterIdBuilder has already set the presence bit.
      if (managedClusterId_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder clearManagedClusterId() {
      // Clears presence and drops both storages; the field builder is disposed and set to null, so
      // later reads use the null managedClusterId_ and return the default.
      bitField0_ = (bitField0_ & ~0x00000001);
      managedClusterId_ = null;
      if (managedClusterIdBuilder_ != null) {
        managedClusterIdBuilder_.dispose();
        managedClusterIdBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.Builder getManagedClusterIdBuilder() {
      // Marks the field present before handing out the nested builder, because edits through it
      // bypass this class's setters. An unset field yields a builder for the default instance.
      bitField0_ |= 0x00000001;
      onChanged();
      return getManagedClusterIdFieldBuilder().getBuilder();
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder() {
      if (managedClusterIdBuilder_ != null) {
        // With a field builder active, the view may be a live builder rather than a finished
        // message.
        return managedClusterIdBuilder_.getMessageOrBuilder();
      } else {
        return managedClusterId_ == null ?
            com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.getDefaultInstance() : managedClusterId_;
      }
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.ManagedClusterId, com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.Builder, com.wellerix.migration.cma.master_agent.v1.ManagedClusterIdOrBuilder> 
        getManagedClusterIdFieldBuilder() {
      // Created on first need from the current value, with this builder as parent.
      // managedClusterId_ is then nulled, so only one storage holds the value.
      if (managedClusterIdBuilder_ == null) {
        managedClusterIdBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.ManagedClusterId, com.wellerix.migration.cma.master_agent.v1.ManagedClusterId.Builder, com.wellerix.migration.cma.master_agent.v1.ManagedClusterIdOrBuilder>(
                getManagedClusterId(),
                getParentForChildren(),
                isClean());
        managedClusterId_ = null;
      }
      return managedClusterIdBuilder_;
    }

    /**
     * Starts as the shared immutable empty list; bit 0x2 tells whether it is this builder's own
     * ArrayList.
     */
    private java.util.List<com.wellerix.migration.cma.master_agent.v1.Policy> policies_ =
      java.util.Collections.emptyList();
    private void ensurePoliciesIsMutable() {
      // Copy-on-write: the first change after a build, an adoption or a clear copies into a new
      // ArrayList and sets bit 0x2; later changes reuse that list.
      if (!((bitField0_ & 0x00000002) != 0)) {
        policies_ = new java.util.ArrayList<com.wellerix.migration.cma.master_agent.v1.Policy>(policies_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Null until a builder-style accessor is called; from then on it owns the policies and
     * policies_ stays null.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.Policy, com.wellerix.migration.cma.master_agent.v1.Policy.Builder, com.wellerix.migration.cma.master_agent.v1.PolicyOrBuilder> policiesBuilder_;

    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public java.util.List<com.wellerix.migration.cma.master_agent.v1.Policy> getPoliciesList() {
      if (policiesBuilder_ == null) {
        // The plain list is wrapped unmodifiable, so callers cannot change it without the
        // ownership bit.
        return java.util.Collections.unmodifiableList(policies_);
      } else {
        return policiesBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public int getPoliciesCount() {
      if (policiesBuilder_ == null) {
        return policies_.size();
      } else {
        // With field-builder storage the count comes from the field builder, since policies_ is
        // null.
        return policiesBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.Policy getPolicies(int index) {
      if (policiesBuilder_ == null) {
        return policies_.get(index);
      } else {
        return policiesBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder setPolicies(
        int index, com.wellerix.migration.cma.master_agent.v1.Policy value) {
      // A null value throws NullPointerException, and an index outside the list throws
      // IndexOutOfBoundsException from List.set.
      if (policiesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePoliciesIsMutable();
        policies_.set(index, value);
        onChanged();
      } else {
        policiesBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder setPolicies(
        int index, com.wellerix.migration.cma.master_agent.v1.Policy.Builder builderForValue) {
      // The Policy builder is built now, and the stored element is that snapshot.
      if (policiesBuilder_ == null) {
        ensurePoliciesIsMutable();
        policies_.set(index, builderForValue.build());
        onChanged();
      } else {
        policiesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder addPolicies(com.wellerix.migration.cma.master_agent.v1.Policy value) {
      if (policiesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePoliciesIsMutable();
        policies_.add(value);
        onChanged();
      } else {
        policiesBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder addPolicies(
        int index, com.wellerix.migration.cma.master_agent.v1.Policy value) {
      // Inserts at index and shifts later elements right; valid indexes run from 0 to count.
      if (policiesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePoliciesIsMutable();
        policies_.add(index, value);
        onChanged();
      } else {
        policiesBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder addPolicies(
        com.wellerix.migration.cma.master_agent.v1.Policy.Builder builderForValue) {
      if (policiesBuilder_ == null) {
        ensurePoliciesIsMutable();
        policies_.add(builderForValue.build());
        onChanged();
      } else {
        policiesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder addPolicies(
        int index, com.wellerix.migration.cma.master_agent.v1.Policy.Builder builderForValue) {
      if (policiesBuilder_ == null) {
        ensurePoliciesIsMutable();
        policies_.add(index, builderForValue.build());
        onChanged();
      } else {
        policiesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder addAllPolicies(
        java.lang.Iterable<? extends com.wellerix.migration.cma.master_agent.v1.Policy> values) {
      if (policiesBuilder_ == null) {
        // Copies values into the owned list through the library's addAll helper, after making the
        // list mutable.
        ensurePoliciesIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, policies_);
        onChanged();
      } else {
        policiesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder clearPolicies() {
      if (policiesBuilder_ == null) {
        // Resets to the shared empty list and clears the ownership bit, so the next add allocates
        // a fresh ArrayList.
        policies_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        policiesBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public Builder removePolicies(int index) {
      if (policiesBuilder_ == null) {
        // The list is copied first if it is still shared; removal then shifts later elements left.
        ensurePoliciesIsMutable();
        policies_.remove(index);
        onChanged();
      } else {
        policiesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.Policy.Builder getPoliciesBuilder(
        int index) {
      // Switches storage to the field builder for good and returns a live builder for the element;
      // edits through it show up in the next build.
      return getPoliciesFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.PolicyOrBuilder getPoliciesOrBuilder(
        int index) {
      if (policiesBuilder_ == null) {
        return policies_.get(index);  } else {
        return policiesBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public java.util.List<? extends com.wellerix.migration.cma.master_agent.v1.PolicyOrBuilder> 
         getPoliciesOrBuilderList() {
      if (policiesBuilder_ != null) {
        // With a field builder, elements may be live builders, hence the OrBuilder view.
        return policiesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(policies_);
      }
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.Policy.Builder addPoliciesBuilder() {
      // Appends a default Policy and returns its builder, so a caller can fill it in place.
      return getPoliciesFieldBuilder().addBuilder(
          com.wellerix.migration.cma.master_agent.v1.Policy.getDefaultInstance());
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.Policy.Builder addPoliciesBuilder(
        int index) {
      // Same, but inserts at index and shifts later elements right.
      return getPoliciesFieldBuilder().addBuilder(
          index, com.wellerix.migration.cma.master_agent.v1.Policy.getDefaultInstance());
    }
    /**
     * <pre>
     * policies
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.Policy policies = 2;</code>
     */
    public java.util.List<com.wellerix.migration.cma.master_agent.v1.Policy.Builder> 
         getPoliciesBuilderList() {
      // Live builders for every element; requesting them switches storage to the field builder.
      return getPoliciesFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.Policy, com.wellerix.migration.cma.master_agent.v1.Policy.Builder, com.wellerix.migration.cma.master_agent.v1.PolicyOrBuilder> 
        getPoliciesFieldBuilder() {
      if (policiesBuilder_ == null) {
        // The bit tells the field builder whether policies_ is already a private mutable list it
        // may take over or a shared one it must copy before changing.
        policiesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.Policy, com.wellerix.migration.cma.master_agent.v1.Policy.Builder, com.wellerix.migration.cma.master_agent.v1.PolicyOrBuilder>(
                policies_,
                ((bitField0_ & 0x00000002) != 0),
                getParentForChildren(),
                isClean());
        policies_ = null;
      }
      return policiesBuilder_;
    }

    /**
     * Stored and shared like policies_, with bit 0x4 as its ownership bit.
     */
    private java.util.List<com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition> serviceDefinitions_ =
      java.util.Collections.emptyList();
    private void ensureServiceDefinitionsIsMutable() {
      if (!((bitField0_ & 0x00000004) != 0)) {
        // Copies the shared list into a new ArrayList on the first change and sets bit 0x4, like
        // ensurePoliciesIsMutable.
        serviceDefinitions_ = new java.util.ArrayList<com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition>(serviceDefinitions_);
        bitField0_ |= 0x00000004;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinitionOrBuilder> serviceDefinitionsBuilder_;

    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public java.util.List<com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition> getServiceDefinitionsList() {
      if (serviceDefinitionsBuilder_ == null) {
        // Unmodifiable view of the plain list, as for policies.
        return java.util.Collections.unmodifiableList(serviceDefinitions_);
      } else {
        return serviceDefinitionsBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public int getServiceDefinitionsCount() {
      if (serviceDefinitionsBuilder_ == null) {
        return serviceDefinitions_.size();
      } else {
        return serviceDefinitionsBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition getServiceDefinitions(int index) {
      if (serviceDefinitionsBuilder_ == null) {
        return serviceDefinitions_.get(index);
      } else {
        return serviceDefinitionsBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder setServiceDefinitions(
        int index, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition value) {
      // Same null and bounds rules as setPolicies.
      if (serviceDefinitionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureServiceDefinitionsIsMutable();
        serviceDefinitions_.set(index, value);
        onChanged();
      } else {
        serviceDefinitionsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder setServiceDefinitions(
        int index, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder builderForValue) {
      // The service definition builder is built now, and the stored element is that snapshot.
      if (serviceDefinitionsBuilder_ == null) {
        ensureServiceDefinitionsIsMutable();
        serviceDefinitions_.set(index, builderForValue.build());
        onChanged();
      } else {
        serviceDefinitionsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder addServiceDefinitions(com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition value) {
      if (serviceDefinitionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureServiceDefinitionsIsMutable();
        serviceDefinitions_.add(value);
        onChanged();
      } else {
        serviceDefinitionsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder addServiceDefinitions(
        int index, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition value) {
      // Inserts at index and shifts later elements right; valid indexes run from 0 to count.
      if (serviceDefinitionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureServiceDefinitionsIsMutable();
        serviceDefinitions_.add(index, value);
        onChanged();
      } else {
        serviceDefinitionsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder addServiceDefinitions(
        com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder builderForValue) {
      if (serviceDefinitionsBuilder_ == null) {
        ensureServiceDefinitionsIsMutable();
        serviceDefinitions_.add(builderForValue.build());
        onChanged();
      } else {
        serviceDefinitionsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder addServiceDefinitions(
        int index, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder builderForValue) {
      if (serviceDefinitionsBuilder_ == null) {
        ensureServiceDefinitionsIsMutable();
        serviceDefinitions_.add(index, builderForValue.build());
        onChanged();
      } else {
        serviceDefinitionsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder addAllServiceDefinitions(
        java.lang.Iterable<? extends com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition> values) {
      if (serviceDefinitionsBuilder_ == null) {
        ensureServiceDefinitionsIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, serviceDefinitions_);
        onChanged();
      } else {
        serviceDefinitionsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder clearServiceDefinitions() {
      if (serviceDefinitionsBuilder_ == null) {
        // Clearing restores the shared empty list and drops the ownership bit.
        serviceDefinitions_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        serviceDefinitionsBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public Builder removeServiceDefinitions(int index) {
      if (serviceDefinitionsBuilder_ == null) {
        // The list is copied first if it is still shared; removal then shifts later elements left.
        ensureServiceDefinitionsIsMutable();
        serviceDefinitions_.remove(index);
        onChanged();
      } else {
        serviceDefinitionsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder getServiceDefinitionsBuilder(
        int index) {
      // Like getPoliciesBuilder, this moves the field to field-builder storage for good.
      return getServiceDefinitionsFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinitionOrBuilder getServiceDefinitionsOrBuilder(
        int index) {
      if (serviceDefinitionsBuilder_ == null) {
        return serviceDefinitions_.get(index);  } else {
        return serviceDefinitionsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public java.util.List<? extends com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinitionOrBuilder> 
         getServiceDefinitionsOrBuilderList() {
      if (serviceDefinitionsBuilder_ != null) {
        return serviceDefinitionsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(serviceDefinitions_);
      }
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder addServiceDefinitionsBuilder() {
      // Appends a default service definition and returns its builder for filling in place.
      return getServiceDefinitionsFieldBuilder().addBuilder(
          com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.getDefaultInstance());
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder addServiceDefinitionsBuilder(
        int index) {
      return getServiceDefinitionsFieldBuilder().addBuilder(
          index, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.getDefaultInstance());
    }
    /**
     * <pre>
     * service definitions
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.RangerServiceDefinition service_definitions = 3;</code>
     */
    public java.util.List<com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder> 
         getServiceDefinitionsBuilderList() {
      // Live builders for every element; the field stays in field-builder storage afterwards.
      return getServiceDefinitionsFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinitionOrBuilder> 
        getServiceDefinitionsFieldBuilder() {
      if (serviceDefinitionsBuilder_ == null) {
        // Bit 0x4 tells the field builder whether the list may be taken over without copying.
        serviceDefinitionsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition.Builder, com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinitionOrBuilder>(
                serviceDefinitions_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        serviceDefinitions_ = null;
      }
      return serviceDefinitionsBuilder_;
    }

    /**
     * Starts as the immutable empty list; unlike the message lists, mutability is read from the
     * list itself through isModifiable.
     */
    private com.google.protobuf.LazyStringArrayList userNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    private void ensureUserNamesIsMutable() {
      // Copies only when the current list is frozen, but always sets bit 0x8 so buildPartial0
      // hands the list to the next message.
      if (!userNames_.isModifiable()) {
        userNames_ = new com.google.protobuf.LazyStringArrayList(userNames_);
      }
      bitField0_ |= 0x00000008;
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @return A list containing the userNames.
     */
    public com.google.protobuf.ProtocolStringList
        getUserNamesList() {
      // Freezes the live list before returning it, so the caller cannot change it and the next
      // change here copies it; calling this after each add therefore costs one full copy per add.
      userNames_.makeImmutable();
      return userNames_;
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @return The count of userNames.
     */
    public int getUserNamesCount() {
      return userNames_.size();
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @param index The index of the element to return.
     * @return The userNames at the given index.
     */
    public java.lang.String getUserNames(int index) {
      return userNames_.get(index);
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @param index The index of the value to return.
     * @return The bytes of the userNames at the given index.
     */
    public com.google.protobuf.ByteString
        getUserNamesBytes(int index) {
      return userNames_.getByteString(index);
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @param index The index to set the value at.
     * @param value The userNames to set.
     * @return This builder for chaining.
     */
    public Builder setUserNames(
        int index, java.lang.String value) {
      // A null value throws NullPointerException before the list is touched; an index outside the
      // list throws from set.
      if (value == null) { throw new NullPointerException(); }
      ensureUserNamesIsMutable();
      userNames_.set(index, value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @param value The userNames to add.
     * @return This builder for chaining.
     */
    public Builder addUserNames(
        java.lang.String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureUserNamesIsMutable();
      userNames_.add(value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @param values The userNames to add.
     * @return This builder for chaining.
     */
    public Builder addAllUserNames(
        java.lang.Iterable<java.lang.String> values) {
      // Makes the list modifiable, then appends all values in iteration order.
      ensureUserNamesIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, userNames_);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearUserNames() {
      // Replaces the list with the immutable empty list and clears bit 0x8, so the next build
      // leaves the message's empty initializer in place.
      userNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000008);;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * users
     * </pre>
     *
     * <code>repeated string user_names = 4;</code>
     * @param value The bytes of the userNames to add.
     * @return This builder for chaining.
     */
    public Builder addUserNamesBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected before storing; the ByteString is stored as is
      // and converted only when read as a String.
      checkByteStringIsUtf8(value);
      ensureUserNamesIsMutable();
      userNames_.add(value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    /**
     * Same copy-on-write scheme as userNames_, with bit 0x10.
     */
    private com.google.protobuf.LazyStringArrayList groupNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    private void ensureGroupNamesIsMutable() {
      // Copies only a frozen list, and always marks the group names for the next build.
      if (!groupNames_.isModifiable()) {
        groupNames_ = new com.google.protobuf.LazyStringArrayList(groupNames_);
      }
      bitField0_ |= 0x00000010;
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @return A list containing the groupNames.
     */
    public com.google.protobuf.ProtocolStringList
        getGroupNamesList() {
      // Freezes in place like getUserNamesList, so the next change copies the list.
      groupNames_.makeImmutable();
      return groupNames_;
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @return The count of groupNames.
     */
    public int getGroupNamesCount() {
      return groupNames_.size();
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @param index The index of the element to return.
     * @return The groupNames at the given index.
     */
    public java.lang.String getGroupNames(int index) {
      return groupNames_.get(index);
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @param index The index of the value to return.
     * @return The bytes of the groupNames at the given index.
     */
    public com.google.protobuf.ByteString
        getGroupNamesBytes(int index) {
      return groupNames_.getByteString(index);
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @param index The index to set the value at.
     * @param value The groupNames to set.
     * @return This builder for chaining.
     */
    public Builder setGroupNames(
        int index, java.lang.String value) {
      // Same null and bounds rules as setUserNames.
      if (value == null) { throw new NullPointerException(); }
      ensureGroupNamesIsMutable();
      groupNames_.set(index, value);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @param value The groupNames to add.
     * @return This builder for chaining.
     */
    public Builder addGroupNames(
        java.lang.String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureGroupNamesIsMutable();
      groupNames_.add(value);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @param values The groupNames to add.
     * @return This builder for chaining.
     */
    public Builder addAllGroupNames(
        java.lang.Iterable<java.lang.String> values) {
      // Makes the list modifiable, then appends all values in iteration order.
      ensureGroupNamesIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, groupNames_);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearGroupNames() {
      groupNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
      // Clearing drops bit 0x10, so the next build leaves the message's empty group list in place.
      bitField0_ = (bitField0_ & ~0x00000010);;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * groups
     * </pre>
     *
     * <code>repeated string group_names = 5;</code>
     * @param value The bytes of the groupNames to add.
     * @return This builder for chaining.
     */
    public Builder addGroupNamesBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check as addUserNamesBytes.
      checkByteStringIsUtf8(value);
      ensureGroupNamesIsMutable();
      groupNames_.add(value);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    /**
     * Same copy-on-write scheme as userNames_, with bit 0x20.
     */
    private com.google.protobuf.LazyStringArrayList roleNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    private void ensureRoleNamesIsMutable() {
      // Copies only a frozen list, and always marks the role names for the next build.
      if (!roleNames_.isModifiable()) {
        roleNames_ = new com.google.protobuf.LazyStringArrayList(roleNames_);
      }
      bitField0_ |= 0x00000020;
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @return A list containing the roleNames.
     */
    public com.google.protobuf.ProtocolStringList
        getRoleNamesList() {
      // Freezes in place like getUserNamesList, so the next change copies the list.
      roleNames_.makeImmutable();
      return roleNames_;
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @return The count of roleNames.
     */
    public int getRoleNamesCount() {
      return roleNames_.size();
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @param index The index of the element to return.
     * @return The roleNames at the given index.
     */
    public java.lang.String getRoleNames(int index) {
      return roleNames_.get(index);
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @param index The index of the value to return.
     * @return The bytes of the roleNames at the given index.
     */
    public com.google.protobuf.ByteString
        getRoleNamesBytes(int index) {
      return roleNames_.getByteString(index);
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @param index The index to set the value at.
     * @param value The roleNames to set.
     * @return This builder for chaining.
     */
    public Builder setRoleNames(
        int index, java.lang.String value) {
      // Same null and bounds rules as setUserNames.
      if (value == null) { throw new NullPointerException(); }
      ensureRoleNamesIsMutable();
      roleNames_.set(index, value);
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @param value The roleNames to add.
     * @return This builder for chaining.
     */
    public Builder addRoleNames(
        java.lang.String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureRoleNamesIsMutable();
      roleNames_.add(value);
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @param values The roleNames to add.
     * @return This builder for chaining.
     */
    public Builder addAllRoleNames(
        java.lang.Iterable<java.lang.String> values) {
      // Makes the list modifiable, then appends all values in iteration order.
      ensureRoleNamesIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, roleNames_);
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearRoleNames() {
      roleNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
      // Clearing drops bit 0x20, so the next build leaves the message's empty role list in place.
      bitField0_ = (bitField0_ & ~0x00000020);;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * roles
     * </pre>
     *
     * <code>repeated string role_names = 6;</code>
     * @param value The bytes of the roleNames to add.
     * @return This builder for chaining.
     */
    public Builder addRoleNamesBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check as addUserNamesBytes.
      checkByteStringIsUtf8(value);
      ensureRoleNamesIsMutable();
      roleNames_.add(value);
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // The unknown-field overrides only delegate, narrowing the return type to Builder.
      return super.setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.SavePoliciesRequest)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.SavePoliciesRequest)
  private static final com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest DEFAULT_INSTANCE;
  static {
    // Built once at class load with every field empty; toBuilder and the typed mergeFrom compare
    // against this exact object.
    DEFAULT_INSTANCE = new com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest();
  }

  public static com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<SavePoliciesRequest>
      PARSER = new com.google.protobuf.AbstractParser<SavePoliciesRequest>() {
    @java.lang.Override
    public SavePoliciesRequest parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses through a fresh builder, so every tag is handled by Builder.mergeFrom.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // On failure the exception carries the fields read so far, built without checks, so a
        // caller can inspect the partial data.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // An uninitialized-message error is turned into InvalidProtocolBufferException, so callers
        // see one exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other IOException is wrapped the same way and also carries the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which this message, having no required
      // fields, would pass anyway.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<SavePoliciesRequest> parser() {
    // The same PARSER instance serves every parseFrom overload above.
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<SavePoliciesRequest> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
