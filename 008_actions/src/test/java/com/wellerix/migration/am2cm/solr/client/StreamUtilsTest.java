/*
 * Tests StreamUtils.chunked: the order of the chunks, a short final chunk, and that taking one
 * chunk reads no more of the source.
 */
package com.wellerix.migration.am2cm.solr.client;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class StreamUtilsTest {

    @Test
    void chunkedKeepsOrderShortensOnlyTheLastChunkAndReadsOneChunkAtATime() {
        // Seven elements in chunks of 3 give 3, 3 and 1.
        assertThat(StreamUtils.chunked(Stream.of(1, 2, 3, 4, 5, 6, 7), 3).collect(Collectors.toList()))
            .containsExactly(List.of(1, 2, 3), List.of(4, 5, 6), List.of(7));

        // a dump file is far bigger than memory should hold: only the first chunk may be read
        final AtomicInteger read = new AtomicInteger();
        // The source is endless and peek counts every element pulled; findFirst takes one chunk of
        // 4.
        assertThat(StreamUtils.chunked(Stream.iterate(0, i -> i + 1).peek(i -> read.incrementAndGet()), 4)
            .findFirst()).contains(List.of(0, 1, 2, 3));
        // Exactly 4 pulls means the second chunk was never started.
        assertThat(read).hasValue(4);
    }
}
