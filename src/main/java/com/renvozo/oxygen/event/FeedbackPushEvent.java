package com.renvozo.oxygen.event;

/**
 * Posted on the EventBus when a feedback reply arrives by push; the feedback screen reloads on it.
 */
public class FeedbackPushEvent {
}
