/*
 * Builds and holds protobuf descriptors for the cluster messages of the master_agent v1 package,
 * using a serialized file descriptor embedded as string data. The static initializer parses that
 * data, links it to the descriptors of the files it depends on, and then takes each top-level
 * message type by its position. For each message type it builds a reflection table of camel-case
 * field names. Message classes elsewhere in this package read these package-private fields, and
 * any caller can get the whole file through getDescriptor, which is ready once class
 * initialization has finished.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Holder class with only static state. The class is final and its constructor is private, so it is
 * never subclassed or instantiated, and every field is filled in exactly once by the static
 * initializer below.
 */
public final class ClusterOuterClass {
  /**
   * Each message type gets a pair of fields: its Descriptor and a FieldAccessorTable built from
   * that descriptor. Both are final, so they must be assigned in the static block, and the pair
   * for one message must refer to the same descriptor.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_GenerateServerIdRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_GenerateServerIdRequest_fieldAccessorTable;

  
  /**
   * The response pair is taken at position 1, right after its request pair at position 0, which
   * matches the order the names appear in the embedded data.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_GenerateServerIdResponse_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_GenerateServerIdResponse_fieldAccessorTable;

  
  /**
   * The accessor table for this message lists a single field, ValidationCode.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterServerErrorMessage_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterServerErrorMessage_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveManagedClusterRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveManagedClusterRequest_fieldAccessorTable;

  
  /**
   * ManagedCluster's table lists two fields, ClusterServer and Cluster, in that order.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ManagedCluster_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ManagedCluster_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterServer_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterServer_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterServerDetails_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterServerDetails_fieldAccessorTable;

  
  /**
   * Cluster's table lists three fields: ClusterId, ClusterStatus and ClusterDetails.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_Cluster_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_Cluster_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterStatus_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterStatus_fieldAccessorTable;

  
  /**
   * ClusterDetails has the largest table in the file, with thirteen field names.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterDetails_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterDetails_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ConfigEntry_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ConfigEntry_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterSecurity_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterSecurity_fieldAccessorTable;

  
  /**
   * ClusterService's table lists five names, from Type through ProcessUserName.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterService_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterService_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveComponentVersionRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveComponentVersionRequest_fieldAccessorTable;

  
  /**
   * This response message has no fields, but it still gets a descriptor and an empty accessor
   * table so reflection over it behaves like it does for the other messages.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveComponentVersionResponse_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveComponentVersionResponse_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ManagedClusterExistsRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ManagedClusterExistsRequest_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ManagedClusterExistsResponse_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ManagedClusterExistsResponse_fieldAccessorTable;

  
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveOnpremClassicClusterRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveOnpremClassicClusterRequest_fieldAccessorTable;

  
  /**
   * This is the last pair, at position 18, so the file expects nineteen top-level message types in
   * the embedded data.
   */
  static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveOnpremClassicClusterResponse_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveOnpremClassicClusterResponse_fieldAccessorTable;

  /**
   * Not final because it is assigned inside the static block, but nothing in this class writes it
   * after that single assignment. getDescriptor returns it, and the index lookups below read it
   * through that method.
   */
  private static Descriptors.FileDescriptor descriptor;
  static {
    // Serialized file descriptor split into string pieces and joined with "+". Each character
    // carries one byte of the encoded descriptor, so the escapes must stay exactly as they are;
    // changing one piece would corrupt the parsed descriptor or shift the message order that the
    // indexes below depend on.
    String[] descriptorData = {
            "\n!cma/master_agent/v1/cluster.proto\022\023cma.master_agent.v1\032\033google/protobuf/empty.proto\032 cma/master_agent/v1/common" + "."
            + "proto\"-\n\027GenerateServerIdRequest\022\022\n\nserver_url\030\001 \001(\t\",\n\030GenerateServerIdResponse\022\020\n\bserverId\030\001 \001(\003\"f\n\031ClusterServerErrorMessage\022I\n\017validation_code\030\001 \001(\0162"
            + "0.cma.master_agent.v1.ClusterServerValidationCode\"Y\n\031SaveManagedClusterRequest\022<\n\017managed_cluster\030\001 \001(\0132#.cma.master_agent.v1.ManagedC"
            + "luster\"{\n\016ManagedCluster\022:\n\016cluster_server\030\001 \001(\0132\".cma.master_agent.v1.ClusterServer\022-\n\007cluster\030\002 \001(\0132\034.cm"
            + "a.master_agent.v1.Cluster\"e\n\rClusterServer\022\021\n\tserver_id\030\001 \001(\003\022A\n\016server_details\030\002 \001(\0132).cma.master_a"
            + "gent.v1.ClusterServerDetails\"g\n\024ClusterServerDetails\022\022\n\nserver_url\030\001 \001(\t\022\017\n\007version\030\002 \001(\t\022\034\n\024source_ty"
            + "pe_class_id\030\003 \001(\t\022\f\n\004host\030\004 \001(\t\"\227\001\n\007Cluster\022\022\n\ncluster_id\030\001 \001(\t\022:\n\016cluster_status\030\002 \001(\0132\".cma.master_a"
            + "gent.v1.ClusterStatus\022<\n\017cluster_details\030\003 \001(\0132#.cma.master_agent.v1.ClusterDetails\"\037\n\rClusterStatus\022\016\n\006stat"
            + "us\030\001 \001(\t\"\364\004\n\016ClusterDetails\022\026\n\016source_type_id\030\001 \001(\t\022\f\n\004name\030\002 \001(\t\0226\n\bsecurity\030\003 \001(\0132$.cma."
            + "master_agent.v1.ClusterSecurity\0225\n\bservices\030\004 \003(\0132#.cma.master_agent.v1.ClusterService\0221\n\007confi"
            + "gs\030\005 \003(\0132 .cma.master_agent.v1.ConfigEntry\022\033\n\016source_version\030\024 \001(\tH\000\210\001\001\022\034\n\017current_version\030\025 \001(\tH\001\210\001\001\022\035\n"
            + "\020cluster_platform\030\026 \001(\tH\002\210\001\001\022\037\n\022hive_warehouse_dir\030\027 \001(\tH\003\210\001\001\022\033\n\016hbase_root_dir\030\030 \001(\tH\004\210\001\001\022!\n\024"
            + "cluster_manager_link\030\031 \001(\tH\005\210\001\001\022\034\n\017runtime_version\030\032 \001(\tH\006\210\001\001\022\033\n\016hdfs_namespace\030\033 \001(\tH\007\210\001\001B\021\n"
            + "\017_source_versionB\022\n\020_current_versionB\023\n\021_cluster_platformB\025\n\023_hive_warehouse_dirB\021\n\017_hbase_root_dirB\027"
            + "\n\025_cluster_manager_linkB\022\n\020_runtime_versionB\021\n\017_hdfs_namespace\")\n\013ConfigEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value"
            + "\030\002 \001(\t\"9\n\017ClusterSecurity\022\027\n\nkerberized\030\001 \001(\010H\000\210\001\001B\r\n\013_kerberized\"\256\001\n\016ClusterServ"
            + "ice\022\f\n\004type\030\001 \001(\t\022\021\n\004name\030\002 \001(\tH\000\210\001\001\022\021\n\004link\030\003 \001(\tH\001\210\001\001\022\024\n\007version\030\004 \001(\tH\002\210\001\001\022\036\n\021process_user_na"
            + "me\030\005 \001(\tH\003\210\001\001B\007\n\005_nameB\007\n\005_linkB\n\n\b_versionB\024\n\022_process_user_name\"L\n\033SaveComponentVersionRequest\022\024\n\fexecu"
            + "tion_id\030\001 \001(\003\022\027\n\017components_json\030\002 \001(\f\"\036\n\034SaveComponentVersionResponse\"D\n\033ManagedClusterExistsRe"
            + "quest\022\021\n\tserver_id\030\001 \001(\003\022\022\n\ncluster_id\030\002 \001(\t\".\n\034ManagedClusterExistsResponse\022\016\n\006exists\030\001 \001(\b\"q\n\037"
            + "SaveOnpremClassicClusterRequest\022A\n\022managed_cluster_id\030\001 \001(\0132%.cma.master_agent.v1.ManagedClusterId\022\013\n\003crn\030"
            + "\002 \001(\t\"0\n SaveOnpremClassicClusterResponse\022\f\n\004name\030\001 \001(\t*\204\001\n\033ClusterServerValidationCode\022.\n*CLUSTER_SE"
            + "RVER_VALIDATION_CODE_UNSPECIFIED\020\000\0225\n1CLUSTER_SERVER_VALIDATION_CODE_INVALID_SERVER_URL\020\0012\207\001\n\024ClusterS"
            + "erverService\022o\n\020GenerateServerId\022,.cma.master_agent.v1.GenerateServerIdRequest\032-.cma.master_agent.v1.Generate"
            + "ServerIdResponse2\374\003\n\025ManagedClusterService\022\\\n\022SaveManagedCluster\022..cma.master_agent.v1.SaveManagedClusterReq"
            + "uest\032\026.google.protobuf.Empty\022~\n\025SaveComponentVersions\0220.cma.master_agent.v1.SaveComponentVersionReque"
            + "st\0321.cma.master_agent.v1.SaveComponentVersionResponse(\001\022{\n\024ManagedClusterExists\0220.cma.master_agent.v1.ManagedCluste"
            + "rExistsRequest\0321.cma.master_agent.v1.ManagedClusterExistsResponse\022\207\001\n\030SaveOnpremClassicCluster\0224.cma.master"
            + "_agent.v1.SaveOnpremClassicClusterRequest\0325.cma.master_agent.v1.SaveOnpremClassicClusterResponseB.\n*com.cloud"
            + "era.migration.cma.master_agent.v1P\001b\006proto3"
    };





    // Parses the string data into a FileDescriptor and resolves type references against the
    // dependency descriptors passed in the array. Every file the data imports must be listed here,
    // or the parsed descriptor cannot resolve its references. This must run before any
    // getMessageTypes lookup, because those read the field it assigns.
    descriptor = Descriptors.FileDescriptor
            .internalBuildGeneratedFileFrom(descriptorData,
                    new Descriptors.FileDescriptor[] {
                            com.google.protobuf.EmptyProto.getDescriptor(),
                            com.wellerix.migration.cma.master_agent.v1.Common.getDescriptor(),
                    });
    // get(0) selects the first top-level message in declaration order. Each index in this block is
    // tied to the position of a message in the embedded data, so inserting or reordering messages
    // there without renumbering these lookups would attach the wrong descriptor to a field.
    internal_static_cma_master_agent_v1_GenerateServerIdRequest_descriptor = getDescriptor().getMessageTypes().get(0);
    // The names array gives camel-case field names that protobuf reflection turns into accessor
    // method names. For example, "ServerUrl" leads to getServerUrl and setServerUrl on the message
    // and builder. The table resolves those methods only when a message class asks for them to be
    // initialized, so a misspelled name shows up at first reflective use, not here.
    internal_static_cma_master_agent_v1_GenerateServerIdRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_GenerateServerIdRequest_descriptor,
            new String[] { "ServerUrl", });
    internal_static_cma_master_agent_v1_GenerateServerIdResponse_descriptor = getDescriptor().getMessageTypes().get(1);
    internal_static_cma_master_agent_v1_GenerateServerIdResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_GenerateServerIdResponse_descriptor,
            new String[] { "ServerId", });
    // Position 2: a one-field error message whose field is an enum value.
    internal_static_cma_master_agent_v1_ClusterServerErrorMessage_descriptor = getDescriptor().getMessageTypes().get(2);
    internal_static_cma_master_agent_v1_ClusterServerErrorMessage_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ClusterServerErrorMessage_descriptor,
            new String[] { "ValidationCode", });
    // Position 3: the request wraps a single ManagedCluster field.
    internal_static_cma_master_agent_v1_SaveManagedClusterRequest_descriptor = getDescriptor().getMessageTypes().get(3);
    internal_static_cma_master_agent_v1_SaveManagedClusterRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_SaveManagedClusterRequest_descriptor,
            new String[] { "ManagedCluster", });
    // Position 4: two names, which must follow the order of the message's fields in the
    // descriptor.
    internal_static_cma_master_agent_v1_ManagedCluster_descriptor = getDescriptor().getMessageTypes().get(4);
    internal_static_cma_master_agent_v1_ManagedCluster_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ManagedCluster_descriptor,
            new String[] { "ClusterServer", "Cluster", });
    // Position 5: ServerId and ServerDetails, which is the same ServerId name used by the response
    // at position 1 and the request at position 15.
    internal_static_cma_master_agent_v1_ClusterServer_descriptor = getDescriptor().getMessageTypes().get(5);
    internal_static_cma_master_agent_v1_ClusterServer_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ClusterServer_descriptor,
            new String[] { "ServerId", "ServerDetails", });
    // Position 6: four names, from ServerUrl through Host.
    internal_static_cma_master_agent_v1_ClusterServerDetails_descriptor = getDescriptor().getMessageTypes().get(6);
    internal_static_cma_master_agent_v1_ClusterServerDetails_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ClusterServerDetails_descriptor,
            new String[] { "ServerUrl", "Version", "SourceTypeClassId", "Host", });
    // Position 7: Cluster groups an id, a status message and a details message.
    internal_static_cma_master_agent_v1_Cluster_descriptor = getDescriptor().getMessageTypes().get(7);
    internal_static_cma_master_agent_v1_Cluster_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_Cluster_descriptor,
            new String[] { "ClusterId", "ClusterStatus", "ClusterDetails", });
    // Position 8: a single Status name.
    internal_static_cma_master_agent_v1_ClusterStatus_descriptor = getDescriptor().getMessageTypes().get(8);
    internal_static_cma_master_agent_v1_ClusterStatus_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ClusterStatus_descriptor,
            new String[] { "Status", });
    // Position 9 holds thirteen names. The first five cover plain, message and repeated fields.
    // The last eight, from SourceVersion to HdfsNamespace, follow in the order the data declares
    // them, and the table pairs each name with a field by that order.
    internal_static_cma_master_agent_v1_ClusterDetails_descriptor = getDescriptor().getMessageTypes().get(9);
    internal_static_cma_master_agent_v1_ClusterDetails_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ClusterDetails_descriptor,
            new String[] { "SourceTypeId", "Name", "Security", "Services", "Configs", "SourceVersion", "CurrentVersion", "ClusterPlatform", "HiveWarehouseDir", "HbaseRootDir", "ClusterManagerLink", "RuntimeVersion", "HdfsNamespace", });
    // Position 10: a Key and Value pair. The data declares it as its own message, which
    // ClusterDetails uses for its Configs list.
    internal_static_cma_master_agent_v1_ConfigEntry_descriptor = getDescriptor().getMessageTypes().get(10);
    internal_static_cma_master_agent_v1_ConfigEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ConfigEntry_descriptor,
            new String[] { "Key", "Value", });
    // Position 11: a single Kerberized name.
    internal_static_cma_master_agent_v1_ClusterSecurity_descriptor = getDescriptor().getMessageTypes().get(11);
    internal_static_cma_master_agent_v1_ClusterSecurity_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ClusterSecurity_descriptor,
            new String[] { "Kerberized", });
    // Position 12: ClusterService follows ClusterSecurity even though ClusterDetails lists
    // Services before Security, because the index reflects the declaration order of messages, not
    // the field order.
    internal_static_cma_master_agent_v1_ClusterService_descriptor = getDescriptor().getMessageTypes().get(12);
    internal_static_cma_master_agent_v1_ClusterService_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ClusterService_descriptor,
            new String[] { "Type", "Name", "Link", "Version", "ProcessUserName", });
    // Position 13: ExecutionId and ComponentsJson.
    internal_static_cma_master_agent_v1_SaveComponentVersionRequest_descriptor = getDescriptor().getMessageTypes().get(13);
    internal_static_cma_master_agent_v1_SaveComponentVersionRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_SaveComponentVersionRequest_descriptor,
            new String[] { "ExecutionId", "ComponentsJson", });
    // An empty names array is valid and yields a table with no field accessors.
    internal_static_cma_master_agent_v1_SaveComponentVersionResponse_descriptor = getDescriptor().getMessageTypes().get(14);
    internal_static_cma_master_agent_v1_SaveComponentVersionResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_SaveComponentVersionResponse_descriptor,
            new String[] { });
    // Position 15: the existence check request carries ServerId and ClusterId.
    internal_static_cma_master_agent_v1_ManagedClusterExistsRequest_descriptor = getDescriptor().getMessageTypes().get(15);
    internal_static_cma_master_agent_v1_ManagedClusterExistsRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ManagedClusterExistsRequest_descriptor,
            new String[] { "ServerId", "ClusterId", });
    // Position 16: a single Exists name.
    internal_static_cma_master_agent_v1_ManagedClusterExistsResponse_descriptor = getDescriptor().getMessageTypes().get(16);
    internal_static_cma_master_agent_v1_ManagedClusterExistsResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_ManagedClusterExistsResponse_descriptor,
            new String[] { "Exists", });
    // Position 17: two names, ManagedClusterId and Crn.
    internal_static_cma_master_agent_v1_SaveOnpremClassicClusterRequest_descriptor = getDescriptor().getMessageTypes().get(17);
    internal_static_cma_master_agent_v1_SaveOnpremClassicClusterRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_SaveOnpremClassicClusterRequest_descriptor,
            new String[] { "ManagedClusterId", "Crn", });
    // Position 18: the final lookup, so any message added to the data after this one would need
    // its own index 19 lookup and field pair.
    internal_static_cma_master_agent_v1_SaveOnpremClassicClusterResponse_descriptor = getDescriptor().getMessageTypes().get(18);
    internal_static_cma_master_agent_v1_SaveOnpremClassicClusterResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_cma_master_agent_v1_SaveOnpremClassicClusterResponse_descriptor,
            new String[] { "Name", });
    // The results are discarded. These calls touch both dependency classes so their static
    // initialization has finished by the time this block completes; the same descriptors were
    // already passed to the build call above.
    com.google.protobuf.EmptyProto.getDescriptor();
    com.wellerix.migration.cma.master_agent.v1.Common.getDescriptor();
  }
  /**
   * A private constructor keeps the class from being instantiated.
   */
  private ClusterOuterClass() {}

  /**
   * The body is empty, so passing any registry here leaves it unchanged.
   */
  public static void registerAllExtensions(
          com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * The cast is required. ExtensionRegistry is a subtype of ExtensionRegistryLite, so without the
   * cast overload resolution would pick this same method and recurse without end. With the cast,
   * the call goes to the Lite overload, which does nothing.
   */
  public static void registerAllExtensions(
          com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
            (com.google.protobuf.ExtensionRegistryLite)registry);
  }

  /**
   * Returns the FileDescriptor built in the static block. Because the first call to this method
   * triggers class initialization, callers always see a fully assigned value, including the
   * nineteen message descriptors and their accessor tables.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
  getDescriptor() {
    return descriptor;
  }
}
