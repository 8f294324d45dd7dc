/*
 * Checks that gRPC calls from the agent to the master carry a bearer token obtained from an
 * identity provider. A JDK HttpServer on the loopback interface plays the token endpoint: it
 * records each request and answers with a numbered token, or with an error, depending on
 * tokenStatus. An in-process IdGenerator service sits behind an interceptor that records the
 * Authorization header of every call. idGeneratorClient builds the token provider, turns it into
 * CallCredentials through AgentGrpcAuthConfiguration, and attaches them to the stub with the
 * starter's fixed-credentials transformer. One test shows the token is fetched once and reused;
 * the other shows that a refused token request fails the call before it reaches the master.
 */
package com.wellerix.migration.cma.agent.core.grpc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.cma.agent.core.commons.id_generator.IdGeneratorMasterClient;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdResponse;
import com.wellerix.migration.cma.master_agent.v1.IdGeneratorServiceGrpc;
import com.sun.net.httpserver.HttpServer;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.devh.boot.grpc.client.security.CallCredentialsHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;

/**
 * The agent's calls to the master carry the access token it gets from the master's identity
 * provider, the way the gRPC client starter applies the CallCredentials bean to every stub.
 */
class AgentGrpcAuthConfigurationTest {

    /**
     * gRPC stores metadata key names in lowercase, so this key matches the header however the
     * client capitalises it.
     */
    private static final Metadata.Key<String> AUTHORIZATION =
            Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER);

    private HttpServer identityProvider;
    private final List<String> tokenRequests = new CopyOnWriteArrayList<>();
    /**
     * The test thread writes this field and the HttpServer thread reads it, hence volatile. It is
     * set before any token is requested.
     */
    private volatile int tokenStatus = 200;

    private Server master;
    private ManagedChannel channel;
    private final List<String> authorizationHeaders = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws IOException {
        // Port 0 picks a free port, which idGeneratorClient reads back. A backlog of 0 leaves the
        // system default.
        identityProvider = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        identityProvider.createContext("/oauth2/token", exchange -> {
            // Each entry is the Authorization header, a space, then the form body. The first test
            // matches on this prefix and the body's contents.
            tokenRequests.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The token number is the count of requests so far, including this one. The first
            // fetch yields "token-1" and a second fetch would yield "token-2", so seeing only
            // token-1 on two calls proves it was reused.
            byte[] body = tokenStatus == 200
                    ? "{\"access_token\":\"token-%d\",\"expires_in\":3600}".formatted(tokenRequests.size())
                            .getBytes(StandardCharsets.UTF_8)
                    : "{\"error\":\"invalid_client\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The body is sent with the configured status, so a 401 carries the invalid_client
            // error body.
            exchange.sendResponseHeaders(tokenStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        identityProvider.start();

        // The counter starts at 0, so the first call receives id 1 and the second id 2.
        AtomicLong ids = new AtomicLong();
        ServerInterceptor recordAuthorization = new ServerInterceptor() {
            @Override
            public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
                                                                         ServerCallHandler<ReqT, RespT> next) {
                // String.valueOf records "null" for a call without the header, instead of failing.
                // The interceptor runs before the service, so an empty list means no call got
                // through.
                authorizationHeaders.add(String.valueOf(headers.get(AUTHORIZATION)));
                return next.startCall(call, headers);
            }
        };
        String name = InProcessServerBuilder.generateName();
        // Both the server and the channel use directExecutor, so handlers run on the calling
        // thread and the recorded headers are in place by the time a blocking call returns.
        master = InProcessServerBuilder.forName(name).directExecutor()
                .addService(ServerInterceptors.intercept(new IdGeneratorServiceGrpc.IdGeneratorServiceImplBase() {
                    @Override
                    public void getNextId(GetNextIdRequest request, StreamObserver<GetNextIdResponse> observer) {
                        observer.onNext(GetNextIdResponse.newBuilder().setNextId(ids.incrementAndGet()).build());
                        observer.onCompleted();
                    }
                }, recordAuthorization))
                .build().start();
        channel = InProcessChannelBuilder.forName(name).directExecutor().build();
    }

    @AfterEach
    void stop() {
        channel.shutdownNow();
        master.shutdownNow();
        identityProvider.stop(0);
    }

    private IdGeneratorMasterClient idGeneratorClient() {
        AgentAuthProperties authProperties = new AgentAuthProperties();
        authProperties.setClientSecret("agent-secret");
        AgentMasterProperties masterProperties = new AgentMasterProperties();
        // The identity provider URI is built from the port the HttpServer actually bound to.
        masterProperties.setIdpUri("http://localhost:%d".formatted(identityProvider.getAddress().getPort()));
        AgentOAuth2TokenProvider tokenProvider =
                new AgentOAuth2TokenProvider(authProperties, masterProperties, new RestTemplate());

        // The credentials are applied exactly as the gRPC client starter applies the
        // CallCredentials bean. transform returns a general stub type, hence the cast back to the
        // blocking stub.
        var callCredentials = new AgentGrpcAuthConfiguration().agentBearerCallCredentials(tokenProvider);
        var stub = CallCredentialsHelper.fixedCredentialsStubTransformer(callCredentials)
                .transform(null, IdGeneratorServiceGrpc.newBlockingStub(channel));
        return new IdGeneratorMasterClient((IdGeneratorServiceGrpc.IdGeneratorServiceBlockingStub) stub);
    }

    @Test
    void callsToTheMasterCarryTheAgentsTokenFetchedOnce() {
        IdGeneratorMasterClient client = idGeneratorClient();

        // Ids come back in call order, showing that both calls reached the service.
        assertThat(client.nextId("cluster")).isEqualTo(1L);
        assertThat(client.nextId("cluster")).isEqualTo(2L);

        // Both calls carry the same bearer token.
        assertThat(authorizationHeaders).containsExactly("Bearer token-1", "Bearer token-1");
        // One token request in total. It used Basic client authentication and asked for the
        // client_credentials grant with the cma.agent scope.
        assertThat(tokenRequests).singleElement().satisfies(request -> assertThat(request)
                .startsWith("Basic Y21hLWFnZW50OmFnZW50LXNlY3JldA== ")
                .contains("grant_type=client_credentials")
                .contains("scope=cma.agent"));
    }

    @Test
    void aRefusedTokenRequestFailsTheCallAsUnauthenticatedWithoutReachingTheMaster() {
        // This must be set before the first call, because the token is only requested when a call
        // is made.
        tokenStatus = 401;
        IdGeneratorMasterClient client = idGeneratorClient();

        assertThatThrownBy(() -> client.nextId("cluster"))
                .isInstanceOfSatisfying(StatusRuntimeException.class,
                        e -> assertThat(e.getStatus().getCode()).isEqualTo(Status.Code.UNAUTHENTICATED));
        // The interceptor saw nothing, so the failing token fetch stopped the call on the client
        // side.
        assertThat(authorizationHeaders).isEmpty();
    }
}
