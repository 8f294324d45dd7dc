/*
 * Buffers CommandExecStatusEvent application events per execution id, together with their creation
 * time, so a caller can later read and purge those older than a cut-off. Events arrive through an
 * async listener. Reads and removals walk a snapshot of the keys and touch each list only inside
 * ConcurrentHashMap compute calls, so changes to one key's list never overlap.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CommandStatusEventCache {

  /**
   * Pairs an event with the wall-clock time in milliseconds when it was cached, which is what the
   * cut-off is compared against.
   */
  private static class CommandStatusEventCacheItem {

    @Getter
    private final CommandExecStatusEvent event;
    @Getter
    @Setter
    private long created;

    public CommandStatusEventCacheItem(CommandExecStatusEvent event) {
      this.event = event;
      this.created = System.currentTimeMillis();
    }
  }

  /**
   * The ArrayList values are not thread-safe, so each is only changed or copied inside a compute
   * call on its key.
   */
  private ConcurrentHashMap<Long, List<CommandStatusEventCacheItem>> cache = new ConcurrentHashMap<>();

  @Async
  @EventListener
  public void put(CommandExecStatusEvent event) {

    cache.compute(event.executionId(), (executionId, value) -> {
      if (value == null) {
        value = new ArrayList<>();
      }

      value.add(new CommandStatusEventCacheItem(event));
      LOGGER.trace("Added command status event for execution ID: {}", executionId);

      return value;
    });
  }

  /**
   * Counts execution ids, not events.
   */
  public int size() {
    return cache.size();
  }

  /**
   * Returns events strictly older than the timestamp without removing them, so an event created
   * exactly at the timestamp is left out. Each list is copied inside computeIfPresent so the copy
   * never overlaps an add to that list. Ids added after the key snapshot are not included.
   */
  public List<CommandExecStatusEvent> getEventsCreatedBefore(long timestamp) {
    return Set.copyOf(cache.keySet()).stream()
      .flatMap(executionId -> {
        List<CommandStatusEventCacheItem> copy = new ArrayList<>();
        cache.computeIfPresent(executionId, (id, items) -> {
          copy.addAll(items);
          return items;
        });
        return copy.stream().filter(item -> item.created < timestamp);
      })
      .map(CommandStatusEventCacheItem::getEvent)
      .collect(Collectors.toList());
  }

  /**
   * Given items created at 100 and 200 and a timestamp of 200, only the first is removed. With
   * 201, both are removed, and returning null from compute drops the key.
   */
  public void removeItemsCreatedBefore(long timestamp) {
    var executionIds = Set.copyOf(cache.keySet());
    for (Long executionId: executionIds) {
      cache.compute(executionId, (id, items) -> {
        if (items == null || items.isEmpty()) {
          return null;
        }

        items.removeIf(item -> item.created < timestamp);
        return items.isEmpty() ? null : items;
      });
    }

    LOGGER.info("Items created before {} removed from command status event cache.", timestamp);
  }

}
