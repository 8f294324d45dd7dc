/*
 * Read-only accessors for extension metadata. Each string field can be read as a String or as its
 * raw ByteString bytes.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface ExtensionDataMetadataOrBuilder
    extends MessageOrBuilder
{
    public String getExtensionId();

    public ByteString getExtensionIdBytes();

    public String getEntityType();

    public ByteString getEntityTypeBytes();

    public String getCoreEntityType();

    public ByteString getCoreEntityTypeBytes();

    public long getCoreEntityId();

    /**
     * instance_id is a message field, so this reports whether it is set, which a default getter
     * value cannot show.
     */
    public boolean hasInstanceId();

    public CmaInstanceId getInstanceId();

    public CmaInstanceIdOrBuilder getInstanceIdOrBuilder();
}
