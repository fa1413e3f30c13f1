/*
 * Holds the process-wide analytics singleton. initialize builds it once from Settings through
 * Builder, which fills each dependency not supplied with a default backed by shared preferences.
 * It then uses one background thread to track the install, start device-token retrieval and
 * register for the Airship channel. Queued events go to the EventsController, and each queue call
 * asks the FlushScheduler for a flush. A flush proceeds only once a device token exists; otherwise
 * the token is fetched and the flush runs when it arrives. Before initialize, getInstance returns
 * a no-op object that logs each ignored call.
 */
package com.cydero.analytics;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.api.AnalyticsApiImpl;
import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.LogUtils;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Analytics {
    private static Analytics analytics;
    /**
     * One worker thread runs the startup tasks in submission order. An exception escaping a task
     * is logged by this handler instead of going to the default handler.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            Thread thread = new Thread(r);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LogUtils.logException(e);
                }
            });
            return thread;
        }
    });

    private AnalyticsApi api;
    private DeviceDataRepository deviceDataRepository;
    private DeviceTokenProvider deviceTokenProvider;
    private Settings settings;
    private EventsController eventsController;
    protected PropertiesProvider propertiesProviderImpl;
    private FlushScheduler flushScheduler;
    private InstallationTrackingController installationTrackingController;
    private ProfilePropertiesEditor profilePropertiesEditor;

    /**
     * Passed only when ensureToken is called with true, so a token that arrives after a flush
     * attempt triggers that flush again.
     */
    private final DeviceTokenListener flushOnDeviceTokenRetrieved = new DeviceTokenListener() {
        @Override
        public void onDeviceTokenRetrieved(String token) {
            flushEvents();
        }

        @Override
        public void onDeviceTokenFailed(Throwable reason) {
            LogUtils.log("Could not retrieve token");
        }
    };

    private Analytics() {
    }

    /**
     * Only the first call builds the instance. Later calls keep the first Settings and context but
     * still queue the startup tasks again.
     */
    public static void initialize(Context context, Settings settings) {
        synchronized (Analytics.class) {
            if (analytics == null) {
                analytics = new Builder()
                        .withSettings(settings)
                        .build(context);
            }
        }

        // Submitted after the synchronized block, so analytics is already set when the task reads
        // it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                analytics.installationTrackingController.maybeTrackInstall();
                analytics.ensureToken(false);
                Airship.registerListener(Airship.EVENT_RECORDING_LISTENER);
            }
        });
    }

    public static Analytics getInstance() {
        // Each call made before initialize creates a new anonymous object. Its overrides hand back
        // NoOpFactory objects, return a null token or log, so callers get no work done instead of
        // an exception.
        return analytics != null ? analytics : new Analytics() {

            @Override
            public ProfilePropertiesEditor getProfilePropertiesEditor() {
                return NoOpFactory.create(ProfilePropertiesEditor.class);
            }

            @Override
            public String getDeviceToken() {
                logNoOp("getDeviceToken");
                return null;
            }

            @Override
            void queueEvent(EventDto eventDto) {
                logNoOp("queueEvent", eventDto);
            }

            @Override
            void flushEvents() {
                logNoOp("flushEvents");
            }

            @Override
            DeviceTokenProvider getDeviceTokenProvider() {
                return NoOpFactory.create(DeviceTokenProvider.class);
            }

            @Override
            AnalyticsApi getApi() {
                return NoOpFactory.create(AnalyticsApi.class);
            }

            void logNoOp(String methodName, Object... args) {
                // For example, queueEvent with one event logs the event's toString inside
                // brackets; a call with no arguments logs "no args".
                boolean argsEmpty = args == null || args.length == 0;
                LogUtils.log("[NO-OP] Ignoring call to method %s with %s. Analytics SDK might not be initialized.", methodName, argsEmpty ? "no args" : " " + Arrays.toString(args));
            }
        };
    }

    public static boolean isInitialized() {
        return analytics != null;
    }

    public ProfilePropertiesEditor getProfilePropertiesEditor() {
        return profilePropertiesEditor;
    }

    public String getDeviceToken() {
        return deviceTokenProvider.getDeviceToken();
    }

    /**
     * Does nothing when a token is already stored. Otherwise it starts retrieval and passes a
     * listener only when the caller wants a flush on success.
     */
    private void ensureToken(boolean flushWhenRetrieved) {
        String token = deviceTokenProvider.getDeviceToken();

        if (token == null) {
            DeviceTokenListener tokenListener = flushWhenRetrieved ? flushOnDeviceTokenRetrieved : null;
            deviceTokenProvider.retrieveDeviceToken(api, tokenListener);
        }
    }

    void queueEvent(EventDto eventDto) {
        eventsController.queue(eventDto);
        // Runs on every queued event; AlarmFlushScheduler ignores repeat requests within one
        // interval.
        scheduleFlush();
    }

    void scheduleFlush() {
        if (flushScheduler != null) {
            flushScheduler.schedule();
        }
    }

    void setCustomProfileProperty(String key, String value) {
        ProfilePropertiesEditor superProperties = getProfilePropertiesEditor();
        superProperties.setCustomProperty(key, value);
    }

    void setCustomProfileProperty(String key, Long value) {
        ProfilePropertiesEditor superProperties = getProfilePropertiesEditor();
        superProperties.setCustomProperty(key, value);
    }

    /**
     * Without a token nothing is sent yet. ensureToken(true) fetches one, and its listener calls
     * back here once the token arrives, which then takes the flush branch.
     */
    void flushEvents() {
        DeviceTokenProvider deviceTokenProvider = getDeviceTokenProvider();
        String token = deviceTokenProvider.getDeviceToken();

        if (token == null) {
            ensureToken(true);
        } else {
            eventsController.flush();
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public DataRepository repository() {
        return deviceDataRepository;
    }

    DeviceTokenProvider getDeviceTokenProvider() {
        return deviceTokenProvider;
    }

    AnalyticsApi getApi() {
        return api;
    }

    /**
     * Only settings has a setter here, so the other fields stay null and build supplies defaults
     * for them.
     */
    static class Builder {
        private Settings settings;
        private AnalyticsApi api;
        private DeviceDataRepository deviceDataRepository;
        private InstallationTrackingController installationTrackingController;
        private DeviceTokenProvider deviceTokenProvider;
        private EventsController eventsController;
        private PropertiesProvider propertiesProviderImpl;
        private FlushScheduler flushScheduler;
        private ProfilePropertiesEditor profilePropertiesEditor;
        private DeviceStatus deviceStatus;
        private SequenceCounter sequenceCounter;

        Builder withSettings(Settings settings) {
            // checkNull throws IllegalStateException on null, so a null never reaches build's own
            // settings check.
            this.settings = checkNull(settings);
            return this;
        }

        Analytics build(Context context) {
            // Make sure we get the application context
            context = context instanceof Application ? context : context.getApplicationContext();
            if (context == null) {
                throw new NullPointerException("Cannot create analytics with null context");
            }

            if (settings == null) {
                throw new NullPointerException("Cannot create analytics with null settings");
            }

            // Captured once so the toast logger below reuses it.
            final Context ourAppContext = context.getApplicationContext();
            final Analytics analytics = new Analytics();
            analytics.api = api;
            analytics.installationTrackingController = installationTrackingController;
            analytics.settings = settings;
            analytics.deviceDataRepository = deviceDataRepository;
            analytics.deviceTokenProvider = deviceTokenProvider;
            analytics.eventsController = eventsController;
            analytics.propertiesProviderImpl = propertiesProviderImpl;
            analytics.flushScheduler = flushScheduler;
            analytics.profilePropertiesEditor = profilePropertiesEditor;

            // Defaults are created in dependency order. The properties provider needs the device
            // repository, the api needs the properties provider, the events controller needs the
            // token provider and api, and the profile editor needs the events controller and
            // scheduler. Reordering these blocks would pass nulls.
            if (installationTrackingController == null) {
                // Each default repository gets its own preferences name, which keeps install,
                // device and general data apart.
                analytics.installationTrackingController = new InstallationTrackingController(new SharedPrefsDataRepository(context, "install_repo"));
            }

            if (deviceDataRepository == null) {
                analytics.deviceDataRepository = new SharedPrefsDeviceDataRepository(context, "device_data_repo");
            }

            if (deviceTokenProvider == null) {
                analytics.deviceTokenProvider = new DeviceTokenProviderImpl(new SharedPrefsDataRepository(context, "general_data_repo"));
            }

            if (propertiesProviderImpl == null) {
                analytics.propertiesProviderImpl = new PropertiesProviderImpl(analytics.deviceDataRepository, new DevicePropertiesProviderImpl(context), analytics.settings);
            }

            if (api == null) {
                analytics.api = new AnalyticsApiImpl(analytics.settings, analytics.propertiesProviderImpl);
            }

            // Set the output logger to us
            if (this.settings.getBuildType() != BuildType.PRODUCTION) {

                // Note that in here, we are capturing the context instead of creating a new Context
                // every time we are called
                final Logger providedLogger = this.settings.logger();
                // Outside production, visibleLog also shows a long toast on the application
                // context. Each forward to the settings logger is skipped when settings supplies
                // no logger.
                LogUtils.setLogger(new Logger() {
                    @Override
                    public void log(String message) {

                        if (providedLogger != null) {
                            providedLogger.log(message);
                        }
                    }

                    @Override
                    public void logException(Throwable e) {

                        if (providedLogger != null) {
                            providedLogger.logException(e);
                        }
                    }

                    @Override
                    public void visibleLog(String message) {

                        Toast.makeText(ourAppContext, message, Toast.LENGTH_LONG).show();

                        if (providedLogger != null) {
                            providedLogger.visibleLog(message);
                        }
                    }
                });
            } else {
                // In production the settings logger is installed as is.
                LogUtils.setLogger(analytics.settings.logger());
            }

            if (deviceStatus == null) {
                deviceStatus = new DeviceStatusImpl(context);
            }

            if (sequenceCounter == null) {
                sequenceCounter = SequenceCounterImpl.getInstance(context);
            }

            if (eventsController == null) {
                // Building this starts a background thread and posts its init message.
                analytics.eventsController = new AsyncEventsController(analytics.settings, analytics.deviceTokenProvider, analytics.api, deviceStatus, sequenceCounter);
            }

            if (flushScheduler == null) {
                analytics.flushScheduler = new AlarmFlushScheduler(context, analytics.settings);
            }

            if (profilePropertiesEditor == null) {
                // The profile editor reports changes through the events controller and flush
                // scheduler chosen above.
                ProfilePropertiesChangedImpl propertiesChanged = new ProfilePropertiesChangedImpl(analytics.eventsController, analytics.flushScheduler);
                analytics.profilePropertiesEditor = new ProfilePropertiesEditorHandlerImpl(analytics.deviceDataRepository, propertiesChanged);
            }

            return analytics;
        }

        private static <T> T checkNull(T property) {
            if (property == null) {
                throw new IllegalStateException("Cannot be null");
            }
            return property;
        }

    }
}
