package com.wellerix.migration.cma.authorization.server.federation.jackson2;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Mixin for {@link Long}. Its registration puts Long on the security allowlist, so typed Long values
 * in stored authorizations (e.g. timestamps in claims) can be read back; the value stays a plain
 * number.
 */
@JsonFormat(shape = JsonFormat.Shape.NUMBER)
public abstract class LongMixin {
}
