/*
 * Hands out one AnalyticsSession per key, created on first request with the shared event source
 * and reused afterward; the Context argument is not kept.
 */
package app.analytics;

import android.content.Context;

import app.experiments.AnalyticsSession;
import app.provision.ProviderResult;

import java.util.HashMap;

public final class AnalyticsCache {

    public final ProviderResult eventSource;
    public final HashMap sessions = new HashMap();

    public AnalyticsCache(Context context, ProviderResult eventSource) {
        this.eventSource = eventSource;
    }

    /**
     * Synchronized so two threads asking for a new key can't each create a session.
     */
    public final synchronized AnalyticsSession sessionFor(String key) {
        if (!sessions.containsKey(key)) {
            sessions.put(key, new AnalyticsSession(eventSource, key));
        }
        return (AnalyticsSession) sessions.get(key);
    }
}
