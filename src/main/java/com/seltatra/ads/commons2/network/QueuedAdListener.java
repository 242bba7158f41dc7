/*
 * Buffers ad callbacks that arrive before a listener exists and forwards them directly afterwards.
 * Each callback either appends a QueuedEvent naming it, with the ad or error as its argument, or
 * calls the listener. setListener stores the listener and replays the buffer in arrival order
 * through a switch on the event name. onError is neither queued nor forwarded.
 */
package com.seltatra.ads.commons2.network;

import com.seltatra.ads.commons2.common.AdListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds AdListener2 callbacks until a listener is set, then replays them to it.
 */
public class QueuedAdListener implements AdListener2 {
    private static final String EVENT_AD_CLOSED = "onAdClosed";
    private static final String EVENT_AD_LOADED = "onAdLoaded";
    private static final String EVENT_AD_LOAD_FAILED = "onAdLoadFailed";
    private static final String EVENT_AD_LOAD_CANCELED = "onAdLoadCanceled";
    private static final String EVENT_AD_OPENED = "onAdOpened";
    /**
     * These strings are only compared with each other, so each must be distinct; their text need
     * not match the method names.
     */
    private static final String EVENT_AD_CLICKED = "adClicked";

    private AdListener2 listener;
    private List<QueuedEvent> pendingEvents = new ArrayList<>();

    @Override
    public void onAdClosed() {
        if(listener == null) {
            pendingEvents.add(new QueuedEvent(EVENT_AD_CLOSED));
        } else {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        if(listener == null) {
            // The ad has static type Object, so the varargs call wraps it, and even a null ad ends
            // up as args[0].
            pendingEvents.add(new QueuedEvent(EVENT_AD_LOADED, ad));
        } else {
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdLoadFailed(Object error) {
        if(listener == null) {
            pendingEvents.add(new QueuedEvent(EVENT_AD_LOAD_FAILED, error));
        } else {
            listener.onAdLoadFailed(error);
        }
    }

    @Override
    public void onAdLoadCanceled() {
        if(listener == null) {
            pendingEvents.add(new QueuedEvent(EVENT_AD_LOAD_CANCELED));
        } else {
            listener.onAdLoadCanceled();
        }
    }

    @Override
    public void onAdOpened() {
        if(listener == null) {
            pendingEvents.add(new QueuedEvent(EVENT_AD_OPENED));
        } else {
            listener.onAdOpened();
        }
    }

    @Override
    public void onAdClicked() {
        if(listener == null) {
            pendingEvents.add(new QueuedEvent(EVENT_AD_CLICKED));
        } else {
            listener.onAdClicked();
        }
    }

    @Override
    public void onError(Object error) {

    }

    /**
     * The given listener will be triggered immediately for any pending events
     */
    void setListener(AdListener2 listener) {
        // The listener is stored before the replay, so any callback that arrives during the replay
        // goes straight to it. Replayed events remain in pendingEvents, so a second setListener
        // call delivers them again to the new listener.
        this.listener = listener;
        for(QueuedEvent event : pendingEvents) {
            switch(event.name) {
                case EVENT_AD_CLOSED:
                    listener.onAdClosed();
                    break;
                case EVENT_AD_LOADED:
                    listener.onAdLoaded(event.args[0]);
                    break;
                case EVENT_AD_LOAD_FAILED:
                    listener.onAdLoadFailed(event.args[0]);
                    break;
                case EVENT_AD_LOAD_CANCELED:
                    listener.onAdLoadCanceled();
                    break;
                case EVENT_AD_OPENED:
                    listener.onAdOpened();
                    break;
                case EVENT_AD_CLICKED:
                    listener.onAdClicked();
                    break;

            }
        }
    }

    /**
     * Events without a payload carry an empty args array; only loaded and failed events read
     * args[0].
     */
    private static class QueuedEvent {
        String name;
        Object[] args;

        QueuedEvent(String name, Object... args) {
            this.name = name;
            this.args = args;
        }
    }
}
