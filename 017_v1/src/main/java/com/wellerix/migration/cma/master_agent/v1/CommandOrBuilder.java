package com.wellerix.migration.cma.master_agent.v1;

/**
 * Read-only view of cma.master_agent.v1.Command that both the message and its builder implement.
 */
public interface CommandOrBuilder extends
        // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.Command)
        com.google.protobuf.MessageOrBuilder {

    /**
     * @return The id.
     */
    String getId();
    /**
     * @return The bytes for id.
     */
    com.google.protobuf.ByteString
    getIdBytes();

    /**
     * @return The executionId.
     */
    long getExecutionId();

    /**
     * @return The commandType.
     */
    String getCommandType();
    /**
     * @return The bytes for commandType.
     */
    com.google.protobuf.ByteString
    getCommandTypeBytes();

    /**
     * @return The commandAction.
     */
    String getCommandAction();
    /**
     * @return The bytes for commandAction.
     */
    com.google.protobuf.ByteString
    getCommandActionBytes();

    /**
     * @return Whether the managedClusterId field is set.
     */
    boolean hasManagedClusterId();
    /**
     * @return The managedClusterId.
     */
    ManagedClusterId getManagedClusterId();
    /**
     * Check hasManagedClusterId first, since an unset field still returns a default instance
     * rather than null.
     */
    ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder();

    /**
     * @return Whether the commandSettings field is set.
     */
    boolean hasCommandSettings();
    /**
     * @return The commandSettings.
     */
    CommandSettings getCommandSettings();
    /**
     * As with managedClusterId, use hasCommandSettings to tell an unset value from an empty one.
     */
    CommandSettingsOrBuilder getCommandSettingsOrBuilder();
}
