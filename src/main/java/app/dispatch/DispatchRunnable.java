/*
 * Each instance captures a kind code, a target and a payload at construction. run() casts the
 * target and payload to the types its kind expects and performs one action on them. Kinds 0 to 3
 * have their own branches, and every other value takes the default, which activates an in-app
 * message's experiment. A kind paired with the wrong objects fails with ClassCastException only
 * when run() executes, not when the instance is built.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.util.Log;

import app.campaigns.InAppMessage;
import app.experiments.AnalyticsSession;
import app.experiments.ExperimentException;
import app.experiments.ExperimentInfo;
import app.messaging.ServiceFactory;
import app.providers.DeferredProvider;
import app.providers.ListProvider;
import app.provision.ProviderHandler;
import app.provision.ProviderResult;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

// Runs one of several deferred actions, selected by kind.
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object target;
    public final Object payload;

    public DispatchRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ((androidx.activity.result.i_2) this.target).c((Typeface) this.payload);
                return;
            }
            case 1: {
                JobService service = (JobInfoSchedulerService) this.target;
                JobParameters params = (JobParameters) this.payload;
                int unused = JobInfoSchedulerService.i;
                // Reports the job as done with no reschedule, since the second argument to
                // jobFinished is false.
                service.jobFinished(params, false);
                return;
            }
            case 2: {
                DeferredProvider deferred = (DeferredProvider) this.target;
                ProviderResult provider = (ProviderResult) this.payload;
                // An already-set provider means a delivery happened before, so a second one is
                // refused with IllegalStateException.
                if (deferred.provider != DeferredProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                ProviderHandler handler;
                // The handler and provider are swapped under the object's lock, so the handler is
                // taken and cleared before it runs.
                synchronized (deferred) {
                    handler = deferred.handler;
                    deferred.handler = null;
                    deferred.provider = provider;
                }
                // The handler is called outside the lock, so its work doesn't hold the deferred
                // provider's monitor.
                handler.handle(provider);
                return;
            }
            case 3: {
                ListProvider listProvider = (ListProvider) this.target;
                ProviderResult provider = (ProviderResult) this.payload;
                synchronized (listProvider) {
                    // When values is null, the provider is queued for later. Otherwise it is
                    // resolved now with get() and its result is stored.
                    if (listProvider.values == null) {
                        listProvider.providers.add(provider);
                    } else {
                        listProvider.values.add(provider.get());
                    }
                }
                return;
            }
            default: {
                ServiceFactory factory = (ServiceFactory) this.target;
                InAppMessage message = (InAppMessage) this.payload;
                try {
                    message.toString();
                    AnalyticsSession session = factory.analyticsSession;
                    ExperimentInfo info = new ExperimentInfo(message.getExperimentId(), message.getVariantId(),
                            message.getTriggerEvent(), new Date(message.getExperimentStartTimeMillis()),
                            message.getTriggerTimeoutMillis(), message.getTimeToLiveMillis());
                    // Fails before validation when the session's analytics provider yields null.
                    // The resulting ExperimentException is caught below and logged.
                    if (session.analyticsProvider.get() == null) {
                        throw new ExperimentException("The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
                    }
                    ExperimentInfo.validate(info.toStringMap());
                    ArrayList list = new ArrayList<>();
                    HashMap map = info.toStringMap();
                    // The map that was validated still holds triggerEvent. The key is removed only
                    // from this second map, which is passed to fromMap.
                    map.remove("triggerEvent");
                    list.add(ExperimentInfo.fromMap(map));
                    session.activateExperiments(list);
                } catch (ExperimentException e) {
                    Log.e("FIAM.Headless",
                            "Unable to set experiment as active with ABT, missing analytics?\n" + e.getMessage());
                }
                return;
            }
        }
    }
}
