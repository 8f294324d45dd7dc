/*
 * Receives the command catalogue from a client and stores it on the master. One call saves command
 * classes and registers command types, and another saves user setting definitions; each copies
 * protobuf message fields into the matching domain builders. Both calls reply with an empty
 * message on success, and any exception thrown while mapping or saving is logged and returned as a
 * gRPC error instead of a response.
 */
package com.wellerix.migration.cma.master.grpc.definitions;

import com.wellerix.migration.cma.master.core.commands.classification.CommandClassService;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingDefinitionService;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeService;
import com.wellerix.migration.cma.master_agent.v1.ClusterCommandType;
import com.wellerix.migration.cma.master_agent.v1.CommandDefinitionServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveClusterCommandSettingDefinitionsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveClusterCommandTypesRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

@Slf4j
@GrpcService
@AllArgsConstructor
public class CommandDefinitionMasterService extends CommandDefinitionServiceGrpc.CommandDefinitionServiceImplBase {

	private final CommandTypeService commandTypeService;
	private final CommandClassService commandClassService;
	private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;

	@Override
	public void saveClusterCommandTypes(SaveClusterCommandTypesRequest request, StreamObserver<Empty> responseObserver) {
		try {
			// When the request holds no command types, the call succeeds without saving anything,
			// including any command classes it carries.
			if (request.getClusterCommandTypesList() == null || request.getClusterCommandTypesList().isEmpty()) {
				log.warn("No cluster command types to save");
				responseObserver.onNext(Empty.getDefaultInstance());
				responseObserver.onCompleted();
				return;
			}
			// Classes are saved before types, and each type refers to a class through
			// commandClassId. Fully qualified domain names are used because the simple name
			// ClusterCommandType already denotes the imported protobuf message.
			commandClassService.saveNewCommandClasses(request.getClusterCommandClassesList().stream().map(
					commandClass -> com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass.builder()
							.id(commandClass.getId())
							.name(commandClass.getName())
							.build()
			).toList());

			// The joined ID list is built even when debug logging is off.
			log.debug("Saving cluster command types: {}", request.getClusterCommandTypesList().stream()
					.map(ClusterCommandType::getId)
					.collect(Collectors.joining(",")));
			// An unset details message reads as the protobuf default instance, so a type without
			// details is registered with default values in every details field.
			commandTypeService.registerCommandTypes(request.getClusterCommandTypesList().stream().map(
					commandType -> com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType.builder()
							.id(commandType.getId())
							.withUserSettings(commandType.getWithUserSettings())
							.name(commandType.getDetails().getName())
							.description(commandType.getDetails().getDescription())
							.commandClassId(commandType.getDetails().getCommandClassId())
							.visible(commandType.getDetails().getVisible())
							.whenService(commandType.getDetails().getWhenService())
							.build()
			).toList());

			responseObserver.onNext(Empty.getDefaultInstance());
			responseObserver.onCompleted();
		} catch (Exception e) {
			log.error("Failed to save cluster command types", e);
			// The exception is passed to onError as is; grpc-java reports a throwable that carries
			// no gRPC status to the client as status UNKNOWN.
			responseObserver.onError(e);
		}
	}

	@Override
	public void saveClusterCommandSettingDefinitions(SaveClusterCommandSettingDefinitionsRequest request, StreamObserver<Empty> responseObserver) {
		try {
			// No emptiness check here: an empty definition list is passed on as is. The composite
			// key fields come from the id submessage and the display fields from the nested UI
			// field definition. An empty tooltipId string is stored as null, while every other
			// empty string is kept.
			clusterCommandUserSettingDefinitionService.saveNewClusterCommandUserSettingDefs(request.getSettingsDefinitionList().stream().<com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef>map(
					settingDef -> com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef.builder()
							.commandTypeId(settingDef.getId().getCommandTypeId())
							.clusterTypeId(settingDef.getId().getClusterTypeId())
							.settingKey(settingDef.getId().getSettingKey())
							.clusterClassId(settingDef.getId().getClusterClassId())
							.settingValue(settingDef.getSettingValue())
							.serviceName(settingDef.getDetails().getServiceName())
							.visible(settingDef.getDetails().getVisible())
							.editable(settingDef.getDetails().getEditable())
							.enabledExpr(settingDef.getDetails().getEnabledExpr())
							.whenExpr(settingDef.getDetails().getWhenExpr())
							.label(settingDef.getDetails().getUiFieldDefinition().getLabel())
							.displayType(settingDef.getDetails().getUiFieldDefinition().getDisplayType())
							.tooltipId(settingDef.getDetails().getUiFieldDefinition().getTooltipId().isEmpty() ? null : settingDef.getDetails().getUiFieldDefinition().getTooltipId())
							.size(settingDef.getDetails().getUiFieldDefinition().getSize())
							.prefixes(settingDef.getDetails().getUiFieldDefinition().getPrefixes())
							.orderNo(settingDef.getDetails().getUiFieldDefinition().getOrderNo())
							.groupNo(settingDef.getDetails().getUiFieldDefinition().getGroupNo())
							.build()
			).toList());
			responseObserver.onNext(Empty.getDefaultInstance());
			responseObserver.onCompleted();
		} catch (Exception e) {
			log.error("Failed to save cluster command setting definitions", e);
			responseObserver.onError(e);
		}
	}
}
