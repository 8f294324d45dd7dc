package com.wellerix.migration.am2cm.solr.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Groups the elements of the source, in order, into lists of chunkSize elements; only the last
     * list may be shorter. The source is read lazily, one chunk at a time, and closing the result
     * closes the source.
     */
    public static <T> Stream<List<T>> chunked(Stream<T> source, int chunkSize) {
        if (chunkSize < 1) {
            throw new IllegalArgumentException("chunk size must be positive: " + chunkSize);
        }
        final Iterator<T> elements = source.iterator();
        final Iterator<List<T>> chunks = new Iterator<>() {
            @Override
            public boolean hasNext() {
                return elements.hasNext();
            }

            @Override
            public List<T> next() {
                if (!elements.hasNext()) {
                    throw new NoSuchElementException();
                }
                final List<T> chunk = new ArrayList<>(chunkSize);
                while (chunk.size() < chunkSize && elements.hasNext()) {
                    chunk.add(elements.next());
                }
                return chunk;
            }
        };
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(chunks, Spliterator.ORDERED), false)
            .onClose(source::close);
    }
}
