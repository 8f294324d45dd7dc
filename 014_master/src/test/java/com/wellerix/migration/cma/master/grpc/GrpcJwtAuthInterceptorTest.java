/*
 * Starts one in-process gRPC server for the whole class. The server puts a JWT interceptor in
 * front of a service that replies with the subject of the verified token. Tokens are signed in the
 * test with one of two RSA key pairs, and the decoder trusts only the first. Each case sends an
 * Authorization header, or none, and checks the result. Missing, malformed, non-bearer or
 * foreign-signed tokens must give UNAUTHENTICATED, while valid tokens with the wrong scope or
 * subject must give PERMISSION_DENIED.
 */
package com.wellerix.migration.cma.master.grpc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;

import com.google.protobuf.Empty;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.wellerix.migration.cma.master_agent.v1.CmaInstanceServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse;
import com.wellerix.migration.cma.master_agent.v1.MasterInstance;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

/**
 * The agents' calls with cma.grpc.auth.enabled=true: the interceptor lets a call through only with
 * a bearer token that the authorization server signed, with the cma.agent scope and the agent's
 * subject, and hands the verified token to the service.
 */
class GrpcJwtAuthInterceptorTest {

    /**
     * A fixed name is enough here, because the server and channel are shared, static, for the
     * whole class.
     */
    private static final String SERVER_NAME = "jwt-auth-test";
    private static KeyPair keyPair;
    /**
     * Signs tokens whose signature the decoder cannot verify, since it holds only the first pair's
     * public key.
     */
    private static KeyPair otherKeyPair;
    private static Server server;
    private static ManagedChannel channel;

    @BeforeAll
    static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        otherKeyPair = generator.generateKeyPair();
        // The decoder verifies against keyPair's public key, and "cma-agent" is the subject an
        // accepted token must carry.
        GrpcJwtAuthInterceptor interceptor = new GrpcJwtAuthInterceptor(
                NimbusJwtDecoder.withPublicKey((RSAPublicKey) keyPair.getPublic()).build(), "cma-agent");
        // answers with the subject of the verified token the interceptor put into the call's context
        CmaInstanceServiceGrpc.CmaInstanceServiceImplBase service = new CmaInstanceServiceGrpc.CmaInstanceServiceImplBase() {
            @Override
            public void getMasterInstance(Empty request, StreamObserver<GetMasterInstanceResponse> responseObserver) {
                // JWT_CONTEXT_KEY resolves only inside a call the interceptor let through, so the
                // returned id proves the verified token reached the service.
                responseObserver.onNext(GetMasterInstanceResponse.newBuilder().setMasterInstance(MasterInstance.newBuilder()
                        .setId(GrpcJwtAuthInterceptor.JWT_CONTEXT_KEY.get().getSubject())).build());
                responseObserver.onCompleted();
            }
        };
        server = InProcessServerBuilder.forName(SERVER_NAME).directExecutor()
                .addService(ServerInterceptors.intercept(service, interceptor)).build().start();
        channel = InProcessChannelBuilder.forName(SERVER_NAME).directExecutor().build();
    }

    @AfterAll
    static void stop() throws Exception {
        // Waits up to five seconds for each shutdown, so the in-process name is released before
        // another test class runs.
        channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    @Test
    void letsOnlySignedAgentTokensWithTheAgentScopeThrough() throws Exception {
        // The scope claim is space-separated; cma.agent among other scopes is enough.
        assertThat(call("Bearer " + token(keyPair, "cma-agent", "openid cma.agent"))).isEqualTo("cma-agent");

        // null sends no Authorization header at all.
        assertThat(rejection(null)).isEqualTo(Status.Code.UNAUTHENTICATED);
        assertThat(rejection("Basic YWRtaW46YWRtaW4=")).isEqualTo(Status.Code.UNAUTHENTICATED);
        assertThat(rejection("Bearer not-a-jwt")).isEqualTo(Status.Code.UNAUTHENTICATED);
        // A well-formed token with a wrong signature fails authentication, not authorization.
        assertThat(rejection("Bearer " + token(otherKeyPair, "cma-agent", "cma.agent"))).isEqualTo(Status.Code.UNAUTHENTICATED);
        // A verified token without the cma.agent scope is refused with PERMISSION_DENIED rather
        // than UNAUTHENTICATED.
        assertThat(rejection("Bearer " + token(keyPair, "cma-agent", "openid"))).isEqualTo(Status.Code.PERMISSION_DENIED);
        // A verified token with the right scope but a different subject is also refused with
        // PERMISSION_DENIED.
        assertThat(rejection("Bearer " + token(keyPair, "someone-else", "cma.agent"))).isEqualTo(Status.Code.PERMISSION_DENIED);
    }

    private static String call(String authorization) {
        Metadata headers = new Metadata();
        // The header is attached only when a value is given, which lets the null case test a call
        // with no header.
        if (authorization != null) {
            headers.put(Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER), authorization);
        }
        return CmaInstanceServiceGrpc.newBlockingStub(channel)
                .withInterceptors(MetadataUtils.newAttachHeadersInterceptor(headers))
                .getMasterInstance(Empty.getDefaultInstance()).getMasterInstance().getId();
    }

    private static Status.Code rejection(String authorization) {
        // Returns the code of the StatusRuntimeException the call throws.
        return catchThrowableOfType(StatusRuntimeException.class, () -> call(authorization)).getStatus().getCode();
    }

    private static String token(KeyPair signer, String subject, String scope) throws Exception {
        // RS256 with a lifetime of 60 000 ms from now, so the token is still valid while the test
        // runs.
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder()
                .subject(subject).claim("scope", scope).issueTime(new Date())
                .expirationTime(new Date(System.currentTimeMillis() + 60_000)).build());
        jwt.sign(new RSASSASigner((RSAPrivateKey) signer.getPrivate()));
        return jwt.serialize();
    }
}
