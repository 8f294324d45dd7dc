/*
 * Handles extension data traffic from agents on a master instance. An upload is a client stream
 * whose state lives in one anonymous observer per call. A metadata message picks a handler from
 * the injected list, and each later record is turned into a field map and handed to that handler.
 * The end of the stream notifies the handler and sends exactly one summary response. Download and
 * event streaming touch no handler.
 */
package com.wellerix.migration.cma.master.grpc.extensions;

import com.wellerix.migration.cma.extensions.spi.data.ExtensionDataHandler;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataMetadata;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataQuery;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataRecord;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataRequest;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataResponse;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ExtensionEvent;
import com.wellerix.migration.cma.master_agent.v1.KeyValueEntry;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import net.devh.boot.grpc.server.service.GrpcService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Master-side gRPC service for receiving extension-defined data from agents.
 *
 * <p>Handles three RPC methods:</p>
 * <ul>
 *   <li>{@code UploadExtensionData} — agent pushes extension data streams to master</li>
 *   <li>{@code DownloadExtensionData} — agent requests extension data from master</li>
 *   <li>{@code StreamExtensionEvents} — bidirectional event stream</li>
 * </ul>
 *
 * <p>Incoming records are routed to the correct {@link ExtensionDataHandler}
 * by matching {@code extension_id} and {@code entity_type}.</p>
 */
@GrpcService
@AllArgsConstructor
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
public class ExtensionDataMasterService extends ExtensionDataServiceGrpc.ExtensionDataServiceImplBase {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionDataMasterService.class);

	/**
	 * All ExtensionDataHandler beans in the context; findHandler scans them in list order.
	 */
	private final List<ExtensionDataHandler> handlers;

	@Override
	public StreamObserver<ExtensionDataRequest> uploadExtensionData(
			StreamObserver<ExtensionDataResponse> responseObserver) {

		// A new observer per call keeps metadata, handler and count separate for concurrent
		// uploads.
		return new StreamObserver<>() {
			private ExtensionDataMetadata metadata;
			private ExtensionDataHandler handler;
			private long recordCount = 0;

			@Override
			public void onNext(ExtensionDataRequest request) {
				// A later metadata message replaces the handler mid-stream, while recordCount
				// keeps adding up.
				if (request.hasMetadata()) {
					metadata = request.getMetadata();
					handler = findHandler(metadata.getExtensionId(), metadata.getEntityType());
					// A missing handler does not end the stream; the records that follow are
					// accepted and ignored.
					if (handler == null) {
						LOGGER.warn("No handler found for extension '{}' entity type '{}'",
								metadata.getExtensionId(), metadata.getEntityType());
					}
					LOGGER.info("Starting extension data upload: extension={}, entityType={}",
							metadata.getExtensionId(), metadata.getEntityType());
				} else if (request.hasRecord()) {
					// Records sent before any metadata, or sent when no handler matched, are
					// dropped and not counted.
					if (handler != null) {
						// Collectors.toMap throws IllegalStateException if a record repeats a key.
						Map<String, String> fields = request.getRecord().getFieldsList().stream()
								.collect(Collectors.toMap(KeyValueEntry::getKey, KeyValueEntry::getValue));
						handler.handleRecord(metadata.getEntityType(), fields);
						recordCount++;
					}
				}
			}

			@Override
			public void onError(Throwable t) {
				LOGGER.error("Error during extension data upload", t);
				// A failed stream still gets one response, carrying the error text and the number
				// of records handled before the failure.
				responseObserver.onNext(ExtensionDataResponse.newBuilder()
						.setSuccess(false)
						.setErrorMessage(t.getMessage())
						.setRecordsProcessed(recordCount)
						.build());
				responseObserver.onCompleted();
			}

			@Override
			public void onCompleted() {
				// Only the handler chosen by the last metadata message is told that the stream
				// ended.
				if (handler != null && metadata != null) {
					handler.onStreamComplete(metadata.getEntityType());
				}
				LOGGER.info("Extension data upload complete: {} records processed", recordCount);
				// Success is reported even when nothing was handled: three records with no handler
				// give success true and 0 processed.
				responseObserver.onNext(ExtensionDataResponse.newBuilder()
						.setSuccess(true)
						.setRecordsProcessed(recordCount)
						.build());
				responseObserver.onCompleted();
			}
		};
	}

	@Override
	public void downloadExtensionData(ExtensionDataQuery request,
									  StreamObserver<ExtensionDataRecord> responseObserver) {
		// Only logs the request; completes without sending any records
		LOGGER.info("Download extension data requested: extension={}, entityType={}",
				request.getExtensionId(), request.getEntityType());
		responseObserver.onCompleted();
	}

	@Override
	public StreamObserver<ExtensionEvent> streamExtensionEvents(
			StreamObserver<ExtensionEvent> responseObserver) {
		// Incoming events are only logged; nothing is sent back
		return new StreamObserver<>() {
			@Override
			public void onNext(ExtensionEvent event) {
				LOGGER.debug("Received extension event: extension={}, type={}",
						event.getExtensionId(), event.getEventType());
			}

			@Override
			public void onError(Throwable t) {
				// The response side is not closed when the client reports an error.
				LOGGER.error("Error in extension event stream", t);
			}

			@Override
			public void onCompleted() {
				responseObserver.onCompleted();
			}
		};
	}

	private ExtensionDataHandler findHandler(String extensionId, String entityType) {
		// Returns the first handler whose ID equals extensionId and whose supported types include
		// entityType, or null if none matches, in which case uploadExtensionData drops all
		// records.
		return handlers.stream()
				.filter(h -> h.getExtensionId().equals(extensionId))
				.filter(h -> h.getSupportedEntityTypes().contains(entityType))
				.findFirst()
				.orElse(null);
	}
}
