package com.wellerix.migration.cma.agent.core.featureflags;

import com.wellerix.migration.cma.master.commons.featureflags.FeatureFlagChangedEvent;
import com.wellerix.migration.cma.master_agent.v1.FeatureFlagServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.FeatureFlagUpdate;
import com.wellerix.migration.cma.master_agent.v1.GetFeatureFlagsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetFeatureFlagsResponse;
import com.wellerix.migration.cma.master_agent.v1.StreamFeatureFlagUpdatesRequest;
import com.google.common.util.concurrent.Uninterruptibles;

import io.grpc.stub.ClientCallStreamObserver;
import io.grpc.stub.ClientResponseObserver;
import io.grpc.stub.StreamObserver;

import jakarta.annotation.PreDestroy;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * Fetches and maintains the feature flag snapshot from master.
 *
 * <p>Calls {@code FeatureFlagService/GetFeatureFlags} on connect and blocks until
 * the snapshot is received or the wait times out, then populates
 * {@link FeatureFlagContext} so the rest of the agent can read flag values from memory.</p>
 *
 * <p>A long-lived {@code StreamFeatureFlagUpdates} stream receives real-time flag
 * changes. Each update is pushed into {@link FeatureFlagContext}.</p>
 *
 * <p>If the update stream breaks (network timeout, server restart, etc.),
 * {@link #reconnect()} re-invokes {@link #connect()} which both refreshes the
 * snapshot and opens a new stream.</p>
 */
@Component
public class FeatureFlagMasterClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureFlagMasterClient.class);

    /**
     * Upper bound on how long connect() blocks; after it the agent continues with whatever the
     * context holds.
     */
    private static final Duration SNAPSHOT_TIMEOUT = Duration.ofSeconds(30);

    /**
     * Seconds slept before each reconnect attempt, including the first.
     */
    @Value("${cma-agent.reconnect.interval.sec:10}")
    private int retryIntervalSec = 10;

    private final FeatureFlagServiceGrpc.FeatureFlagServiceStub stub;
    private final FeatureFlagContext featureFlagContext;
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Kept so disconnect can cancel it. beforeStart replaces it each time a stream opens, so it
     * always refers to the latest stream.
     */
    private volatile ClientCallStreamObserver<?> activeUpdateStream;
    // Set to true once the initial snapshot has been applied to FeatureFlagContext.
    // FeatureFlagChangedEvents are only published for stream updates that arrive after this point,
    // so that the startup snapshot does not fire spurious change-handlers for every flag.
    private final AtomicBoolean snapshotApplied = new AtomicBoolean(false);
    // Stream updates applied before the snapshot lands, keyed by flag; re-applied over the
    // snapshot. Guarded by itself, together with the snapshotApplied transitions.
    private final Map<String, FeatureFlagUpdate> pendingUpdates = new HashMap<>();
    private volatile boolean shuttingDown = false;

    public FeatureFlagMasterClient(@GrpcClient("cma-master") FeatureFlagServiceGrpc.FeatureFlagServiceStub stub,
                                   FeatureFlagContext featureFlagContext,
                                   ApplicationEventPublisher eventPublisher) {
        this.stub = stub;
        this.featureFlagContext = featureFlagContext;
        this.eventPublisher = eventPublisher;
    }

    /**
     * Opens the update stream, fetches the flag snapshot, and blocks until the snapshot
     * is applied (or times out).
     */
    public void connect() {
        // Reset so updates that arrive on the new stream before the new snapshot lands do not
        // publish events.
        synchronized (pendingUpdates) {
            snapshotApplied.set(false);
            pendingUpdates.clear();
        }
        // Open the update stream before the snapshot is sent so no update is missed
        // in the gap between the GetFeatureFlags response and the stream becoming active.
        openUpdateStream();
        CountDownLatch snapshotLatch = new CountDownLatch(1);
        fetchSnapshot(snapshotLatch);
        // The wait ignores interrupts; Guava restores the interrupt status afterwards. A timeout
        // does not cancel the request, and a late snapshot is still applied.
        boolean applied = Uninterruptibles.awaitUninterruptibly(snapshotLatch,
                SNAPSHOT_TIMEOUT.toSeconds(), TimeUnit.SECONDS);
        if (!applied) {
            LOGGER.warn("Timed out waiting for feature flag snapshot; context may be incomplete");
        }
    }

    private void fetchSnapshot(CountDownLatch latch) {
        // Flags from all response messages are merged, and a later message overrides an earlier
        // one for the same key. Only this call's callbacks touch the map.
        Map<String, String> accumulated = new HashMap<>();

        stub.getFeatureFlags(
                GetFeatureFlagsRequest.newBuilder().build(),
                new StreamObserver<GetFeatureFlagsResponse>() {
                    @Override
                    public void onNext(GetFeatureFlagsResponse response) {
                        response.getFlagsList().forEach(e -> accumulated.put(e.getKey(), e.getValue()));
                    }

                    @Override
                    public void onError(Throwable t) {
                        LOGGER.warn("Failed to fetch feature flag snapshot; stream events will still be published", t);
                        // Allow stream events through even though we have no snapshot baseline
                        snapshotApplied.set(true);
                        latch.countDown();
                    }

                    @Override
                    public void onCompleted() {
                        // This replaces the whole map, so any value the stream applied before this
                        // point is re-applied over the snapshot.
                        synchronized (pendingUpdates) {
                            for (FeatureFlagUpdate pending : pendingUpdates.values()) {
                                if (pending.getRemoved()) {
                                    accumulated.remove(pending.getKey());
                                } else {
                                    accumulated.put(pending.getKey(), pending.getValue());
                                }
                            }
                            pendingUpdates.clear();
                            featureFlagContext.setAll(accumulated);
                            snapshotApplied.set(true);
                        }
                        LOGGER.info("Loaded feature flag snapshot ({} flags)", accumulated.size());
                        latch.countDown();
                    }
                }
        );
    }

    private void openUpdateStream() {
        stub.streamFeatureFlagUpdates(
                StreamFeatureFlagUpdatesRequest.newBuilder().build(),
                new ClientResponseObserver<StreamFeatureFlagUpdatesRequest, FeatureFlagUpdate>() {
                    @Override
                    public void beforeStart(ClientCallStreamObserver<StreamFeatureFlagUpdatesRequest> requestStream) {
                        activeUpdateStream = requestStream;
                    }

                    @Override
                    public void onNext(FeatureFlagUpdate update) {
                        // Read before the change so the event carries the old value; it is null
                        // when the flag was absent.
                        String previous;
                        boolean publish;
                        synchronized (pendingUpdates) {
                            previous = featureFlagContext.getString(update.getKey(), null);
                            if (update.getRemoved()) {
                                featureFlagContext.remove(update.getKey());
                            } else {
                                featureFlagContext.update(update.getKey(), update.getValue());
                            }
                            publish = snapshotApplied.get();
                            if (!publish) {
                                pendingUpdates.put(update.getKey(), update);
                            }
                        }
                        // Only publish after the snapshot is applied: events fired earlier would
                        // also reach flags already delivered by the snapshot and trigger spurious
                        // change-handlers. The update above is still always applied to the
                        // context regardless of snapshotApplied.
                        if (publish) {
                            eventPublisher.publishEvent(new FeatureFlagChangedEvent(update.getKey(),
                                    update.getRemoved() ? null : update.getValue(), previous));
                        }
                        if (update.getRemoved()) {
                            LOGGER.debug("Feature flag removed: {}", update.getKey());
                        } else {
                            LOGGER.debug("Feature flag updated: {} = {}", update.getKey(), update.getValue());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LOGGER.warn("Feature flag update stream error — reconnecting", t);
                        // reconnect sleeps and may loop on this callback thread. It returns only
                        // after connect() completes or shutdown begins, and connect() itself can
                        // block for up to SNAPSHOT_TIMEOUT.
                        reconnect();
                    }

                    @Override
                    public void onCompleted() {
                        LOGGER.debug("Feature flag update stream completed — reconnecting");
                        reconnect();
                    }
                }
        );
    }

    /**
     * Cancels the active feature flag update stream on shutdown so that
     * in-flight {@code onNext} callbacks from the gRPC thread pool stop
     * touching {@link FeatureFlagContext} while Spring is tearing beans down.
     */
    @PreDestroy
    void disconnect() {
        // Set first: cancelling below fires onError, which calls reconnect, and reconnect must
        // already see shutdown.
        shuttingDown = true;
        ClientCallStreamObserver<?> stream = activeUpdateStream;
        // Cleared so a second call finds nothing to cancel.
        activeUpdateStream = null;
        if (stream != null) {
            try {
                stream.cancel("Agent shutting down", null);
            } catch (Exception e) {
                LOGGER.debug("Error cancelling feature flag update stream on shutdown", e);
            }
            LOGGER.info("Feature flag update stream cancelled on shutdown");
        }
    }

    private void reconnect() {
        if (shuttingDown) {
            return;
        }
        // Retries until connect() returns without throwing. connect() also returns when the
        // snapshot times out, so a timeout ends the loop.
        while (true) {
            try {
                LOGGER.debug("Reconnecting feature flag stream in {} sec...", retryIntervalSec);
                // Sleeping before each attempt keeps a server that keeps dropping the stream from
                // being called in a tight loop.
                Uninterruptibles.sleepUninterruptibly(retryIntervalSec, TimeUnit.SECONDS);
                // Recheck after the sleep: shutdown may have started while we were waiting,
                // and we must not open a new stream against a torn-down application context.
                if (shuttingDown) {
                    return;
                }
                connect();
                break;
            } catch (Exception e) {
                LOGGER.error("Unexpected error while reconnecting feature flag stream", e);
            }
        }
    }

}
