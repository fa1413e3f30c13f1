package com.cydero.analytics;

/**
 * Tracks the install once: the first run records it in the repository.
 */
class InstallationTrackingController {
    private static final String KEY = "install_tracked";
    private final DataRepository repository;

    InstallationTrackingController(DataRepository repository) {
        this.repository = repository;
    }

    void maybeTrackInstall() {
        if (!repository.has(KEY)) {
            Tracker.trackInstall();
            repository.set(KEY, true);
        }
    }
}
