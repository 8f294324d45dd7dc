package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Derives the status a location (or namespace) shows from its change events: an event that is not
 * completed yet is a pending create, modify or delete.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * CREATE gives NEW, MODIFY gives MODIFIED, DELETE gives MARKED_FOR_DELETE; no action means the
     * location is as scanned.
     */
    public static FSLocationStatus fromActionType(FSActionType actionType) {
        if (actionType == null) {
            return FSLocationStatus.SCANNED;
        }
        return switch (actionType) {
            case CREATE -> FSLocationStatus.NEW;
            case MODIFY -> FSLocationStatus.MODIFIED;
            case DELETE -> FSLocationStatus.MARKED_FOR_DELETE;
        };
    }

    /**
     * The status of the first pending event, else the stored status.
     */
    public static FSLocationStatus computeLocationStatus(List<? extends FsChangeEvent> changeEvents,
                                                         FSLocationStatus storedStatus) {
        return pendingEvents(changeEvents)
                .findFirst()
                .map(event -> fromActionType(event.getActionType()))
                .orElse(storedStatus);
    }

    /**
     * The first pending MODIFY event, whose payload holds the values the location will get.
     */
    public static <T extends FsChangeEvent> Optional<T> findPendingModifyEvent(List<T> changeEvents) {
        return pendingEvents(changeEvents)
                .filter(event -> event.getActionType() == FSActionType.MODIFY)
                .findFirst();
    }

    private static <T extends FsChangeEvent> java.util.stream.Stream<T> pendingEvents(List<T> changeEvents) {
        return Optional.ofNullable(changeEvents).orElse(List.of()).stream()
                .filter(Objects::nonNull)
                .filter(event -> event.getCompletedAt() == null);
    }
}
