package com.wellerix.migration.cma.master_agent.v1;

/**
 * Read-only view of cma.master_agent.v1.CommandError, implemented by both the message and its
 * builder, so code can read either one.
 */
public interface CommandErrorOrBuilder extends
        // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.CommandError)
        com.google.protobuf.MessageOrBuilder {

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
     * @return Whether the validationCode field is set.
     */
    boolean hasValidationCode();
    /**
     * @return The enum numeric value on the wire for validationCode.
     */
    int getValidationCodeValue();
    /**
     * @return The validationCode.
     */
    CommandValidationCode getValidationCode();

    /**
     * @return Whether the errorMessage field is set.
     */
    boolean hasErrorMessage();
    /**
     * @return The errorMessage.
     */
    String getErrorMessage();
    /**
     * @return The bytes for errorMessage.
     */
    com.google.protobuf.ByteString
    getErrorMessageBytes();

    /**
     * @return Whether the managedClusterId field is set.
     */
    boolean hasManagedClusterId();
    /**
     * @return The managedClusterId.
     */
    ManagedClusterId getManagedClusterId();
    /**
     * On a builder this can return the nested builder without building it, so later edits to that
     * builder can show through.
     */
    ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder();

    /**
     * Tells which member of the error oneof is present. At most one can be set, and setting
     * another clears the previous one.
     */
    CommandError.ErrorCase getErrorCase();
}
