package com.wellerix.migration.cma.master.grpc;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.Status;


import net.devh.boot.grpc.server.interceptor.GrpcGlobalServerInterceptor;
import net.devh.boot.grpc.server.security.interceptors.AuthenticatingServerInterceptor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtException;
import org.springframework.stereotype.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * gRPC server interceptor that validates incoming Bearer JWTs.
 *
 * <p>Runs BEFORE every incoming RPC and:
 * <ol>
 *   <li>Rejects calls with missing or non-Bearer Authorization headers</li>
 *   <li>Decodes and verifies the JWT via {@link JwtDecoder}</li>
 *   <li>Rejects calls missing the {@code cma.agent} scope</li>
 *   <li>Rejects calls from unexpected subjects</li>
 *   <li>Stores the verified {@link Jwt} in a gRPC {@link Context} key readable by service methods</li>
 * </ol>
 *
 * <p>Unauthenticated requests are closed immediately with {@link Status#UNAUTHENTICATED} or
 * {@link Status#PERMISSION_DENIED}.
 *
 * <p>Enable/disable via: {@code cma.grpc.auth.enabled=true|false} (defaults to {@code true}).
 */
@Component
@GrpcGlobalServerInterceptor
@ConditionalOnProperty(name = "cma.grpc.auth.enabled", matchIfMissing = true, havingValue = "true")
public class GrpcJwtAuthInterceptor implements AuthenticatingServerInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcJwtAuthInterceptor.class);

  /**
   * gRPC context key holding the verified {@link Jwt} for the current call. Accessible in service
   * methods via: {@code GrpcJwtAuthInterceptor.JWT_CONTEXT_KEY.get()}
   */
  public static final Context.Key<Jwt> JWT_CONTEXT_KEY = Context.key("grpc-jwt");

  private static final Metadata.Key<String> AUTHORIZATION_KEY =
      Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER);

  private final JwtDecoder jwtDecoder;

  /**
   * The expected subject of agent JWTs.
   */
  private final String expectedAgentClientId;

  /**
   * If cma.agent.client-id is unset, the expected subject is "cma-agent".
   */
  public GrpcJwtAuthInterceptor(
      JwtDecoder jwtDecoder,
      @Value("${cma.agent.client-id:cma-agent}") String expectedAgentClientId) {
    this.jwtDecoder = jwtDecoder;
    this.expectedAgentClientId = expectedAgentClientId;
  }

  @Override
  public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(
      ServerCall<ReqT, RespT> call, Metadata headers, ServerCallHandler<ReqT, RespT> next) {

    String authHeader = headers.get(AUTHORIZATION_KEY);

    // The prefix match is case-sensitive and needs the trailing space. "bearer x" and a bare
    // "Bearer" are both rejected as UNAUTHENTICATED.
    if (authHeader == null || !authHeader.startsWith("Bearer ")) {
      LOGGER.warn(
          "gRPC call rejected — missing or non-Bearer Authorization header on method: {}",
          methodName(call));
      call.close(Status.UNAUTHENTICATED.withDescription("Bearer token required"), new Metadata());
      // The call is already closed, so an empty listener drops any further events and `next` is
      // never invoked.
      return new ServerCall.Listener<>() {};
    }

    // "Bearer abc.def.ghi" yields "abc.def.ghi". Nothing is trimmed, so extra spaces reach the
    // decoder.
    String token = authHeader.substring("Bearer ".length());

    // ── 1. Decode and verify ──────────────────────────────────────────────────
    Jwt jwt;
    try {
      // Only JwtException is turned into UNAUTHENTICATED. Any other exception from the decoder
      // propagates out of the interceptor.
      jwt = jwtDecoder.decode(token);
    } catch (JwtException e) {
      LOGGER.warn("gRPC call rejected — invalid JWT on method {}: {}", methodName(call), e.getMessage());
      call.close(Status.UNAUTHENTICATED.withDescription("Invalid or expired JWT"), new Metadata());
      return new ServerCall.Listener<>() {};
    }

    // ── 2. Scope check ────────────────────────────────────────────────────────
    String scope = jwt.getClaimAsString("scope");
    // A token that decodes but lacks the scope gets PERMISSION_DENIED, not UNAUTHENTICATED. A
    // missing scope claim is rejected the same way.
    if (scope == null || !scope.contains("cma.agent")) {
      LOGGER.warn("gRPC call rejected — missing scope 'cma.agent' on method: {}", methodName(call));
      call.close(
          Status.PERMISSION_DENIED.withDescription("Missing required scope: cma.agent"),
          new Metadata());
      return new ServerCall.Listener<>() {};
    }

    // ── 3. Subject check ────────────────────────────────────────────────────
    if (!expectedAgentClientId.equals(jwt.getSubject())) {
      LOGGER.warn(
          "gRPC call rejected — unexpected subject '{}' on method: {}",
          jwt.getSubject(),
          methodName(call));
      call.close(Status.PERMISSION_DENIED.withDescription("Unauthorized client"), new Metadata());
      return new ServerCall.Listener<>() {};
    }

    // ── 4. Propagate verified JWT via gRPC context ────────────────────────────
    Context ctx = Context.current().withValue(JWT_CONTEXT_KEY, jwt);
    return Contexts.interceptCall(ctx, call, headers, next);
  }

  /**
   * Falls back to "unknown" so that logging a rejection never throws on a missing descriptor.
   */
  private static <ReqT, RespT> String methodName(ServerCall<ReqT, RespT> call) {
    MethodDescriptor<ReqT, RespT> descriptor = call.getMethodDescriptor();
    return descriptor != null ? descriptor.getFullMethodName() : "unknown";
  }
}
