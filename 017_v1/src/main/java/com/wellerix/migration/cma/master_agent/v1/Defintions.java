package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

public final class Defintions {
	private Defintions() {
	}

	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
		registerAllExtensions((ExtensionRegistryLite) registry);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptors.FileDescriptor descriptor;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveClusterCommandTypesRequest_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveClusterCommandTypesRequest_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterCommandType_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterCommandType_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterCommandTypeDetails_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterCommandTypeDetails_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterCommandClass_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterCommandClass_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveClusterCommandSettingDefinitionsRequest_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveClusterCommandSettingDefinitionsRequest_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinition_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinition_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinitionId_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinitionId_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ClusterCommandSettingsDetails_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ClusterCommandSettingsDetails_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_cma_master_agent_v1_UIFieldDefinition_descriptor;
	static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_UIFieldDefinition_fieldAccessorTable;
	static {
		// Serialized descriptor of cma/master_agent/v1/defintions.proto
		java.lang.String[] descriptorData = {
				"\n$cma/master_agent/v1/defintions.proto\u0012\u0013cma.master_agent.v1\u001a\u001bgoogle"
						+ "/protobuf/empty.proto\"\u00B3\u0001\n\u001ESaveCluster"
						+ "CommandTypesRequest\u0012F\n\u0015cluster_comm"
						+ "and_types\u0018\u0001 \u0003(\u000B2\'.cma.master_agent."
						+ "v1.ClusterCommandType\u0012I\n\u0017cluster_comm" + "and_classes\u0018\u0002 \u0003(\u000B2(.cma.master_agent.v1."
						+ "ClusterCommandClass\"\u008E\u0001\n\u0012ClusterC" + "ommandType\u0012\n\n\u0002id\u0018\u0001 \u0001(\t\u0012\u000F\n\u0007vers"
						+ "ion\u0018\u0002 \u0001(\u0005\u0012\u001A\n\u0012with_user_settings\u0018\u0003 \u0001"
						+ "(\b\u0012?\n\u0007details\u0018\u0004 \u0001(\u000B2..cma.mas" + "ter_agent.v1.ClusterCommandTypeDetails\"~\n\u0019Cluste"
						+ "rCommandTypeDetails\u0012\f\n\u0004name\u0018\u0001 " + "\u0001(\t\u0012\u0018\n\u0010command_class_id\u0018\u0002 \u0001(\t\u0012\u0013\n\u000B"
						+ "whenService\u0018\u0003 \u0001(\t\u0012\u0013\n\u000Bdescription\u0018\u0004 \u0001(" + "\t\u0012\u000F\n\u0007visible\u0018\u0005 \u0001(\b\"/\n\u0013ClusterCommand"
						+ "Class\u0012\n\n\u0002id\u0018\u0001 \u0001(\t\u0012\f\n\u0004name\u0018\u0002 \u0001(\t\"\u0081"
						+ "\u0001\n+SaveClusterCommandSettingDefinitionsRe"
						+ "quest\u0012R\n\u0013settings_definition\u0018\u0001 \u0003(" + "\u000B25.cma.master_agent.v1.ClusterCommandSettingsDef"
						+ "inition\"\u00C3\u0001\n ClusterCommandSettingsDefiniti"
						+ "on\u0012C\n\u0002id\u0018\u0001 \u0001(\u000B27.cma.master_agen"
						+ "t.v1.ClusterCommandSettingsDefinitionId\u0012" + "\u0015\n\rsetting_value\u0018\u0002 \u0001(\t\u0012C\n\u0007details\u0018\u0003 "
						+ "\u0001(\u000B22.cma.master_agent.v1.ClusterCommandS" + "ettingsDetails\"\u0085\u0001\n\"ClusterCommandSettingsDef"
						+ "initionId\u0012\u0018\n\u0010cluster_class_id\u0018\u0001 \u0001("
						+ "\t\u0012\u0017\n\u000Fcommand_type_id\u0018\u0002 \u0001(\t\u0012\u0017\n\u000Fcl"
						+ "uster_type_id\u0018\u0003 \u0001(\t\u0012\u0013\n\u000Bsetting_key\u0018\u0004 \u0001"
						+ "(\t\"\u00C6\u0001\n\u001DClusterCommandSettingsDetails\u0012" + "\u0014\n\fservice_name\u0018\u0001 \u0001(\t\u0012\u0010\n\beditable\u0018\u0002 "
						+ "\u0001(\b\u0012\u000F\n\u0007visible\u0018\u0003 \u0001(\b\u0012\u0014\n\fenabled_expr\u0018\u0004 "
						+ "\u0001(\t\u0012\u0011\n\twhen_expr\u0018\u0005 \u0001(\t\u0012C\n\u0013ui_field_definit"
						+ "ion\u0018\u0006 \u0001(\u000B2&.cma.master_agent.v1.UIFieldDefin"
						+ "ition\"\u0090\u0001\n\u0011UIFieldDefinition\u0012\r\n\u0005label\u0018\u0001 " + "\u0001(\t\u0012\u0014\n\fdisplay_type\u0018\u0002 \u0001(\t\u0012\u0012\n\ntooltip_id\u0018\u0003 "
						+ "\u0001(\t\u0012\f\n\u0004size\u0018\u0004 \u0001(\u0005\u0012\u0010\n\bprefixes\u0018\u0005 \u0001(\t" + "\u0012\u0010\n\border_no\u0018\u0006 \u0001(\u0005\u0012\u0010\n\bgroup_no\u0018\u0007 \u0001(\u00052\u0085"
						+ "\u0002\n\u0018CommandDefinitionService\u0012f\n\u0017S" + "aveClusterCommandTypes\u00123.cma.master_age"
						+ "nt.v1.SaveClusterCommandTypesRequest\u001A\u0016" + ".google.protobuf.Empty\u0012\u0080\u0001\n$SaveClus"
						+ "terCommandSettingDefinitions\u0012@.cma.mast" + "er_agent.v1.SaveClusterCommandSettingDef"
						+ "initionsRequest\u001A\u0016.google.protobuf.EmptyB" + ".\n*com.wellerix.migration.cma.master_age" + "nt.v1P\u0001b\u0006proto3" };
		descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
				new Descriptors.FileDescriptor[] { com.google.protobuf.EmptyProto.getDescriptor(), });
		internal_static_cma_master_agent_v1_SaveClusterCommandTypesRequest_descriptor = getDescriptor()
				.getMessageTypes().get(0);
		internal_static_cma_master_agent_v1_SaveClusterCommandTypesRequest_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_SaveClusterCommandTypesRequest_descriptor,
				new java.lang.String[] { "ClusterCommandTypes", "ClusterCommandClasses", });
		internal_static_cma_master_agent_v1_ClusterCommandType_descriptor = getDescriptor().getMessageTypes().get(1);
		internal_static_cma_master_agent_v1_ClusterCommandType_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_ClusterCommandType_descriptor,
				new java.lang.String[] { "Id", "Version", "WithUserSettings", "Details", });
		internal_static_cma_master_agent_v1_ClusterCommandTypeDetails_descriptor = getDescriptor().getMessageTypes()
				.get(2);
		internal_static_cma_master_agent_v1_ClusterCommandTypeDetails_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_ClusterCommandTypeDetails_descriptor,
				new java.lang.String[] { "Name", "CommandClassId", "WhenService", "Description", "Visible", });
		internal_static_cma_master_agent_v1_ClusterCommandClass_descriptor = getDescriptor().getMessageTypes().get(3);
		internal_static_cma_master_agent_v1_ClusterCommandClass_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_ClusterCommandClass_descriptor,
				new java.lang.String[] { "Id", "Name", });
		internal_static_cma_master_agent_v1_SaveClusterCommandSettingDefinitionsRequest_descriptor = getDescriptor()
				.getMessageTypes().get(4);
		internal_static_cma_master_agent_v1_SaveClusterCommandSettingDefinitionsRequest_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_SaveClusterCommandSettingDefinitionsRequest_descriptor,
				new java.lang.String[] { "SettingsDefinition", });
		internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinition_descriptor = getDescriptor()
				.getMessageTypes().get(5);
		internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinition_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinition_descriptor,
				new java.lang.String[] { "Id", "SettingValue", "Details", });
		internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinitionId_descriptor = getDescriptor()
				.getMessageTypes().get(6);
		internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinitionId_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_ClusterCommandSettingsDefinitionId_descriptor,
				new java.lang.String[] { "ClusterClassId", "CommandTypeId", "ClusterTypeId", "SettingKey", });
		internal_static_cma_master_agent_v1_ClusterCommandSettingsDetails_descriptor = getDescriptor()
				.getMessageTypes().get(7);
		internal_static_cma_master_agent_v1_ClusterCommandSettingsDetails_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_ClusterCommandSettingsDetails_descriptor,
				new java.lang.String[] { "ServiceName", "Editable", "Visible", "EnabledExpr", "WhenExpr",
						"UiFieldDefinition", });
		internal_static_cma_master_agent_v1_UIFieldDefinition_descriptor = getDescriptor().getMessageTypes().get(8);
		internal_static_cma_master_agent_v1_UIFieldDefinition_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
				internal_static_cma_master_agent_v1_UIFieldDefinition_descriptor,
				new java.lang.String[] { "Label", "DisplayType", "TooltipId", "Size", "Prefixes", "OrderNo", "GroupNo", });
		com.google.protobuf.EmptyProto.getDescriptor();
	}

}
