package com.wellerix.migration.cma.agent.core;

import io.grpc.stub.StreamObserver;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Request-stream handlers for the in-process gRPC services that stand in for the master in tests.
 */
public final class InProcessReplies {

    private InProcessReplies() {
    }

    /** Answers every request of the stream with one reply and completes when the agent does. */
    public static <Q, R> StreamObserver<Q> replyEach(StreamObserver<R> responses, Function<Q, R> reply) {
        return handler(request -> responses.onNext(reply.apply(request)), responses::onCompleted);
    }

    /** Hands every request to the sink and answers once, with the given reply, when the agent completes. */
    public static <Q, R> StreamObserver<Q> replyAtEnd(StreamObserver<R> response, Consumer<Q> sink, R reply) {
        return handler(sink, () -> {
            response.onNext(reply);
            response.onCompleted();
        });
    }

    private static <Q> StreamObserver<Q> handler(Consumer<Q> onRequest, Runnable onEnd) {
        return new StreamObserver<>() {
            @Override
            public void onNext(Q request) {
                onRequest.accept(request);
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
                onEnd.run();
            }
        };
    }
}
