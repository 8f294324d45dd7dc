/*
 * Builds, once at class load, the protobuf descriptor for a file-transfer service and its request
 * and response messages, and exposes one descriptor and one reflection accessor table per message
 * for the message classes in this package. The static initializer parses a serialized descriptor,
 * links it to the descriptor from Common, then takes each message type by position and pairs it
 * with the camel-case names that reflection uses to find its accessors. Fields are assigned in
 * that order, and the message classes read them only after class initialization has completed.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Holds only static state and is never instantiated; every descriptor field is final and set
 * exactly once in the static block below.
 */
public final class Files {
  private Files() {}
  /**
   * Adds nothing, because the descriptor declares no extensions; it still exists so callers can
   * register this file in the same way as files that do declare them.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry is a subclass of ExtensionRegistryLite, so the cast always succeeds and the
   * full-runtime overload simply forwards to the lite one.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each message has a descriptor/accessor-table pair, and the table wraps the descriptor assigned
   * just before it, so within a pair the descriptor must be set first.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_UploadFileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_UploadFileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_FileMetadata_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_FileMetadata_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_UploadFileMetadata_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_UploadFileMetadata_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_UploadFileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_UploadFileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_DownloadFileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_DownloadFileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetHqlFile_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetHqlFile_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetSparkFile_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetSparkFile_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetCdeFile_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetCdeFile_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_DownloadFileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_DownloadFileResponse_fieldAccessorTable;

  /**
   * Returns the file descriptor built in the static block; because the JVM finishes class
   * initialization before any outside call runs, external callers never see it unset.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, since it is assigned inside the static block rather than at its declaration;
   * nothing else writes it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor split into string literals; the library turns each char into one byte,
    // so the escapes must stay exactly as they are and the pieces are joined back into a single
    // byte sequence.
    String[] descriptorData = {
      "\n\037cma/master_agent/v1/files.proto\022\023cma.m" +
      "aster_agent.v1\032 cma/master_agent/v1/comm" +
      "on.proto\"\322\001\n\021UploadFileRequest\022@\n\rfile_m" +
      "etadata\030\001 \001(\0132\'.cma.master_agent.v1.Uplo" +
      "adFileMetadataH\000\0224\n\ndata_chunk\030\002 \001(\0132\036." +
      "cma.master_agent.v1.DataChunkH\000\022:\n\rdata_" +
      "checksum\030\003 \001(\0132!.cma.master_agent.v1.Dat" +
      "aChecksumH\000B\t\n\007request\"d\n\014FileMetadata\022\021" +
      "\n\tfile_name\030\001 \001(\t\022\022\n\ncompressed\030\002 \001(\010\022\024\n" +
      "\014execution_id\030\003 \001(\003\022\027\n\017destination_dir\030" +
      "\004 \001(\t\"\264\001\n\022UploadFileMetadata\022\021\n\tfile_nam" +
      "e\030\001 \001(\t\022\022\n\ncompressed\030\002 \001(\010\022\024\n\014execution" +
      "_id\030\003 \001(\003\022\032\n\020to_execution_dir\030\004 \001(\010H\000\022\033\n" +
      "\021to_transition_dir\030\005 \001(\010H\000\022\031\n\017destinatio" +
      "n_dir\030\006 \001(\tH\000B\r\n\013destination\"\024\n\022UploadFil" +
      "eResponse\"\317\001\n\023DownloadFileRequest\0227\n\014get_" +
      "hql_file\030\001 \001(\0132\037.cma.master_agent.v1.Get" +
      "HqlFileH\000\022;\n\016get_spark_file\030\002 \001(\0132!.cma." +
      "master_agent.v1.GetSparkFileH\000\0227\n\014get_cde" +
      "_file\030\003 \001(\0132\037.cma.master_agent.v1.GetCde" +
      "FileH\000B\t\n\007request\"\"\n\nGetHqlFile\022\024\n\014execu" +
      "tion_id\030\001 \001(\003\"<\n\014GetSparkFile\022\024\n\014executio" +
      "n_id\030\001 \001(\003\022\026\n\016directory_name\030\002 \001(\t\":\n\nGet" +
      "CdeFile\022\024\n\014execution_id\030\001 \001(\003\022\026\n\016director" +
      "y_name\030\002 \001(\t\"\320\001\n\024DownloadFileResponse\022:\n\r" +
      "file_metadata\030\001 \001(\0132!.cma.master_agent.v1" +
      ".FileMetadataH\000\0224\n\ndata_chunk\030\002 \001(\0132\036.cm" +
      "a.master_agent.v1.DataChunkH\000\022:\n\rdata_ch" +
      "ecksum\030\003 \001(\0132!.cma.master_agent.v1.DataCh" +
      "ecksumH\000B\n\n\010response2\325\001\n\013FileService\022_\n\n" +
      "UploadFile\022&.cma.master_agent.v1.UploadFi" +
      "leRequest\032\'.cma.master_agent.v1.UploadFil" +
      "eResponse(\001\022e\n\014DownloadFile\022(.cma.master" +
      "_agent.v1.DownloadFileRequest\032).cma.maste" +
      "r_agent.v1.DownloadFileResponse0\001B.\n*com." +
      "cloudera.migration.cma.master_agent.v1P\001b" +
      "\006proto3"
    };
    // Parses the bytes and resolves references to messages declared in the dependency; the
    // dependency array has to list Common because the messages here embed types declared there,
    // and building fails if that import cannot be resolved.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          Common.getDescriptor(),
        });
    // Position 0 is the first message in declaration order; each later get(n) relies on that same
    // order, so reordering messages in the descriptor without changing these indices would bind a
    // class to the wrong type.
    internal_static_cma_master_agent_v1_UploadFileRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The name array lists the fields in field-number order and then the oneof; here Request names
    // the oneof that holds the three alternative payloads, so a 4-entry array matches 3 fields
    // plus 1 oneof.
    internal_static_cma_master_agent_v1_UploadFileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_UploadFileRequest_descriptor,
        new String[] { "FileMetadata", "DataChunk", "DataChecksum", "Request", });
    internal_static_cma_master_agent_v1_FileMetadata_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_cma_master_agent_v1_FileMetadata_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_FileMetadata_descriptor,
        new String[] { "FileName", "Compressed", "ExecutionId", "DestinationDir", });
    internal_static_cma_master_agent_v1_UploadFileMetadata_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Seven names for six fields plus the Destination oneof; a destination is given either as one
    // of the two flags or as an explicit directory, never as more than one.
    internal_static_cma_master_agent_v1_UploadFileMetadata_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_UploadFileMetadata_descriptor,
        new String[] { "FileName", "Compressed", "ExecutionId", "ToExecutionDir", "ToTransitionDir", "DestinationDir", "Destination", });
    internal_static_cma_master_agent_v1_UploadFileResponse_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // An empty array, because this message has no fields and no oneofs, so there is nothing for
    // reflection to look up.
    internal_static_cma_master_agent_v1_UploadFileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_UploadFileResponse_descriptor,
        new String[] { });
    // Request again names the oneof, choosing which kind of file is asked for; index 4 follows the
    // four messages declared before this one.
    internal_static_cma_master_agent_v1_DownloadFileRequest_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_cma_master_agent_v1_DownloadFileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_DownloadFileRequest_descriptor,
        new String[] { "GetHqlFile", "GetSparkFile", "GetCdeFile", "Request", });
    // Only the execution id identifies this request, unlike the next two messages, which also
    // carry a directory name.
    internal_static_cma_master_agent_v1_GetHqlFile_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_cma_master_agent_v1_GetHqlFile_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetHqlFile_descriptor,
        new String[] { "ExecutionId", });
    internal_static_cma_master_agent_v1_GetSparkFile_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_cma_master_agent_v1_GetSparkFile_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetSparkFile_descriptor,
        new String[] { "ExecutionId", "DirectoryName", });
    internal_static_cma_master_agent_v1_GetCdeFile_descriptor =
      getDescriptor().getMessageTypes().get(7);
    internal_static_cma_master_agent_v1_GetCdeFile_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetCdeFile_descriptor,
        new String[] { "ExecutionId", "DirectoryName", });
    // Index 8 is the last message; the Response oneof lets each streamed message carry metadata, a
    // data chunk or a checksum, mirroring the upload request.
    internal_static_cma_master_agent_v1_DownloadFileResponse_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_cma_master_agent_v1_DownloadFileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_DownloadFileResponse_descriptor,
        new String[] { "FileMetadata", "DataChunk", "DataChecksum", "Response", });
    // Touches Common once more after all tables are built, which ensures its static initialization
    // has run before any message class here uses the embedded types.
    Common.getDescriptor();
  }
}
