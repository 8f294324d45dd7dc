/*
 * Serves feature flags to agents over gRPC in two ways: a one-shot snapshot of the effective
 * values, and update streams that stay open until the client cancels or the master shuts down.
 * Open streams share one list; onFeatureFlagChanged pushes each change to every stream in it and
 * drops those whose send fails, while close completes and clears them. Both are synchronized, so a
 * broadcast and shutdown never run over the list together.
 */
package com.wellerix.migration.cma.master.grpc.featureflags;

import com.wellerix.migration.cma.master.commons.featureflags.FeatureFlagChangedEvent;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.wellerix.migration.cma.master_agent.v1.FeatureFlagServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.FeatureFlagUpdate;
import com.wellerix.migration.cma.master_agent.v1.GetFeatureFlagsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetFeatureFlagsResponse;
import com.wellerix.migration.cma.master_agent.v1.KeyValueEntry;
import com.wellerix.migration.cma.master_agent.v1.StreamFeatureFlagUpdatesRequest;

import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import jakarta.annotation.PreDestroy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.RequiredArgsConstructor;

import net.devh.boot.grpc.server.service.GrpcService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@GrpcService
@RequiredArgsConstructor
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
public class FeatureFlagMasterService extends FeatureFlagServiceGrpc.FeatureFlagServiceImplBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureFlagMasterService.class);

    private final FeatureFlagService featureFlagService;
    /**
     * Copy-on-write, so the cancel handler, which runs on a gRPC thread, can remove entries while
     * a broadcast iterates the list.
     */
    private final List<ServerCallStreamObserver<FeatureFlagUpdate>> observers = new CopyOnWriteArrayList<>();

    @Override
    public void getFeatureFlags(GetFeatureFlagsRequest request,
                                StreamObserver<GetFeatureFlagsResponse> responseObserver) {

        Map<String, String> snapshot = featureFlagService.getEffectiveSnapshot();
        List<KeyValueEntry> entries = snapshot.entrySet().stream()
                .map(e -> KeyValueEntry.newBuilder().setKey(e.getKey()).setValue(e.getValue()).build())
                .toList();

        // The whole snapshot goes in one response followed at once by completion; an empty
        // snapshot yields a response with no flags.
        responseObserver.onNext(GetFeatureFlagsResponse.newBuilder().addAllFlags(entries).build());
        responseObserver.onCompleted();

        LOGGER.debug("Sent feature flag snapshot ({} flags) to agent", entries.size());
    }

    @Override
    public void streamFeatureFlagUpdates(StreamFeatureFlagUpdatesRequest request,
                                         StreamObserver<FeatureFlagUpdate> responseObserver) {
        // The stream is not completed here and stays registered until the client cancels or close
        // runs; the cast relies on gRPC server calls handing in a ServerCallStreamObserver, which
        // offers setOnCancelHandler.
        ServerCallStreamObserver<FeatureFlagUpdate> serverObserver =
                (ServerCallStreamObserver<FeatureFlagUpdate>) responseObserver;

        observers.add(serverObserver);
        serverObserver.setOnCancelHandler(() -> observers.remove(serverObserver));

        LOGGER.debug("Agent subscribed to feature flag updates. Active streams: {}", observers.size());
    }

    @PreDestroy
    synchronized void close() {
        int count = observers.size();
        observers.forEach(observer -> {
            try {
                observer.onCompleted();
            } catch (Exception e) {
                LOGGER.debug("Error closing feature flag stream on shutdown", e);
            }
        });
        observers.clear();
        LOGGER.info("Closed {} feature flag stream(s) on shutdown", count);
    }

    synchronized void onFeatureFlagChanged(FeatureFlagChangedEvent event) {
        // A removal is sent as an empty value plus removed=true, since the value field cannot hold
        // null; newValue null gives value "" and removed true, newValue "on" gives "on" and false.
        FeatureFlagUpdate update = FeatureFlagUpdate.newBuilder()
                .setKey(event.key())
                .setValue(event.newValue() != null ? event.newValue() : "")
                .setRemoved(event.newValue() == null)
                .build();

        // A stream whose onNext throws is treated as closed and dropped, so one dead agent does
        // not stop the update reaching the others.
        observers.removeIf(observer -> {
            try {
                observer.onNext(update);
                return false;
            } catch (Exception e) {
                LOGGER.debug("Removing closed stream for flag update '{}'", event.key());
                return true;
            }
        });
    }
}
