/*
 * Read-only accessors for an extension data query: extension id and entity type as String or
 * ByteString, plus a repeated list of key-value filter entries.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface ExtensionDataQueryOrBuilder
    extends MessageOrBuilder
{
    public String getExtensionId();

    public ByteString getExtensionIdBytes();

    public String getEntityType();

    public ByteString getEntityTypeBytes();

    public List<KeyValueEntry> getFiltersList();

    /**
     * Valid indexes run from zero to getFiltersCount() minus one.
     */
    public KeyValueEntry getFilters(int index);

    public int getFiltersCount();

    /**
     * Lets callers read the filter entries through the KeyValueEntryOrBuilder view.
     */
    public List<? extends KeyValueEntryOrBuilder> getFiltersOrBuilderList();

    public KeyValueEntryOrBuilder getFiltersOrBuilder(int index);
}
