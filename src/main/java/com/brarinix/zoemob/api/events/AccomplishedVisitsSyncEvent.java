package com.brarinix.zoemob.api.events;

/**
 * EventBus event posted when a sync of accomplished visits has ended.
 */
public final class AccomplishedVisitsSyncEvent {
}
