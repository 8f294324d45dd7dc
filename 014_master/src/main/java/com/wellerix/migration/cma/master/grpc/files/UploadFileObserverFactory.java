/*
 * Spring component that builds a fresh UploadFileObserver for each upload call. It passes that
 * call's response observer along with its own injected configuration, execution lookup and
 * transition-directory provider. A new instance is needed per call because the observer keeps
 * per-upload state in its buffer, names and flags.
 */
package com.wellerix.migration.cma.master.grpc.files;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master_agent.v1.UploadFileResponse;

import io.grpc.stub.StreamObserver;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class UploadFileObserverFactory {

    private final ApplicationProperties applicationProperties;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final TransitionDirProvider transitionDirProvider;

    public UploadFileObserver create(final StreamObserver<UploadFileResponse> responseObserver) {
        return new UploadFileObserver(
                responseObserver,
                applicationProperties,
                clusterCommandExecutionProvider,
                transitionDirProvider
        );
    }
}
