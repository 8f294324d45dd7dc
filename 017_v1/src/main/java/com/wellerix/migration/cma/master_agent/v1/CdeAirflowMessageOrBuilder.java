/*
 * Read accessors for one Airflow DAG entry in protobuf form, usable on the built message and on
 * its builder. Each single string field has a String getter and a ByteString getter for its UTF-8
 * bytes. Each repeated string field is read through a list, a count and an index getter.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface CdeAirflowMessageOrBuilder extends MessageOrBuilder {

    String getServiceId();

    ByteString getServiceIdBytes();

    String getVcId();

    ByteString getVcIdBytes();

    String getName();

    ByteString getNameBytes();

    String getDagId();

    ByteString getDagIdBytes();

    String getCron();

    ByteString getCronBytes();

    boolean getActive();

    List<String> getOperatorsList();

    int getOperatorsCount();

    String getOperators(int index);

    ByteString getOperatorsBytes(int index);

    List<String> getTriggersList();

    int getTriggersCount();

    String getTriggers(int index);

    ByteString getTriggersBytes(int index);

    List<String> getTriggeredByList();

    int getTriggeredByCount();

    String getTriggeredBy(int index);

    ByteString getTriggeredByBytes(int index);

    String getAirflowVersion();

    ByteString getAirflowVersionBytes();

    String getDagContent();

    ByteString getDagContentBytes();

    /**
     * Nested resource pool messages, read through the same list, index and count pattern as the
     * repeated strings.
     */
    List<CdeResourcePoolMessage> getResourcePoolsList();

    CdeResourcePoolMessage getResourcePools(int index);

    int getResourcePoolsCount();

    /**
     * The pools are typed as the read interface, so a caller can read each element the same way
     * whether it is a message or a builder.
     */
    List<? extends CdeResourcePoolMessageOrBuilder> getResourcePoolsOrBuilderList();

    CdeResourcePoolMessageOrBuilder getResourcePoolsOrBuilder(int index);
}
