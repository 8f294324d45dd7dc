/*
 * Checks the server URL of cluster server requests and turns a failure into a gRPC exception whose
 * trailers carry a ClusterServerErrorMessage holding a validation code. Callers get an Optional:
 * empty means the URL is accepted, and a present value holds the exception to pass to onError.
 */
package com.wellerix.migration.cma.master.grpc.servers;

import com.wellerix.migration.cma.master_agent.v1.ClusterServerErrorMessage;
import com.wellerix.migration.cma.master_agent.v1.ClusterServerValidationCode;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.protobuf.ProtoUtils;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ClusterServerValidator {
    /**
     * Key derived from the proto message type, so a client can read the same error message back
     * from the trailers.
     */
    public static final Metadata.Key<ClusterServerErrorMessage> ERROR_MESSAGE_KEY = ProtoUtils.keyForProto(ClusterServerErrorMessage.getDefaultInstance());

    private ClusterServerValidator() {
        // Utility class, not instantiable
    }

    public static Optional<StatusRuntimeException> validateServerUrl(String serverUrl) {
        // Null, empty and whitespace-only URLs all fail; for example "  " yields INVALID_ARGUMENT
        // with the invalid-URL code.
        if (StringUtils.isNotBlank(serverUrl)) {
            return Optional.empty();
        }
        var metadata = toMetadata(ClusterServerValidationCode.CLUSTER_SERVER_VALIDATION_CODE_INVALID_SERVER_URL);
        return Optional.of(Status.INVALID_ARGUMENT.asRuntimeException(metadata));
    }

    private static Metadata toMetadata(ClusterServerValidationCode code) {
        var metadata = new Metadata();
        ClusterServerErrorMessage errorMessage = ClusterServerErrorMessage.newBuilder().setValidationCode(code).build();
        metadata.put(ERROR_MESSAGE_KEY, errorMessage);
        return metadata;
    }
}
