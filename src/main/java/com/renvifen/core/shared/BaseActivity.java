/*
 * Hosts one fragment created by the subclass in a content root padded below the action bar, and
 * adds app-wide behaviour on top of the Android lifecycle. onCreate adds that fragment on a fresh
 * start, registers on the application event bus and runs any deep link. onResume decides from the
 * time of the last pause whether a new session starts, then may show a promo, scratcher or forced
 * update dialog. onPause records that time and tears down purchasing. Back presses, activity
 * results and new intents pass through flow handling, visible BaseFragment instances and
 * registered listeners before the platform default, while Google Play Games calls are gated on
 * settings flags and a connected client.
 */
package com.renvifen.core.shared;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.helpshift.Helpshift;
import com.cydero.ads.logging.LogActivity;
import com.cydero.analytics.model.Gender;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.GoogleAchievementMetadataDto;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.help.HShift;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.LimitedQueue;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.reporting.ReportController;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.core.util.opens.OpensManager;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.yahtzee.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the hosted fragment through createFragment and inherit the menu, the
 * navigation transitions and the lifecycle hooks; the activity is also the
 * OnActivityResultObservable that other code registers result listeners with.
 */
public abstract class BaseActivity extends FragmentActivity implements OnActivityResultObservable {

    private static final String TAG = BaseActivity.class.getCanonicalName();

    /**
     * A full queue of BACKPRESS_LIMIT timestamps whose oldest lies within the last
     * BACKPRESS_TRACKING_PERIOD_MS closes the activity; see isBackPressLimitExceeded.
     */
    private static final int BACKPRESS_TRACKING_PERIOD_MS = 1000;
    private static final int BACKPRESS_LIMIT = 3;
    /**
     * Name of the LimitedEvent recorded in onPause and read in onResume to measure the time since
     * the last pause.
     */
    private static final String EVENT_BASEACTIVITY_ONPAUSE = "EVENT_BASEACTIVITY_ONPAUSE";

    /**
     * Static, so the press timestamps are shared by every BaseActivity instance; a press in one
     * activity counts toward the limit in the next.
     */
    private static LimitedQueue<Long> limitedBackPressCountQueue = new LimitedQueue<>(BACKPRESS_LIMIT);

    /**
     * Keyed by request code, so onActivityResult finds at most one listener per code.
     */
    protected SparseArray<OnActivityResultListener> onActivityResultListeners = new SparseArray<>();
    protected Handler handler;
    protected GooglePlayAuthHelper googlePlayAuthHelper;
    /**
     * Created lazily by getPurchasingManager and null until first requested, which keeps onResume
     * and onPause from touching purchasing in activities that never use it.
     */
    private GenericPurchasingManager purchasingManager;
    /**
     * Target of the forwarding listener built in initializePurchasingManager; while it is null,
     * purchasing callbacks are dropped.
     */
    private GenericPurchasingListener purchasingListener;
    /**
     * When true, onResume skips promo and scratcher handling.
     */
    private boolean isPromoFlowActivity = false;

    BroadcastReceiver mReceiver;

    /**
     * Called from initialSetup on each fresh creation; the returned fragment is added to
     * R.id.root.
     */
    protected abstract Fragment createFragment();

    public GooglePlayAuthHelper getGameHelper() {
        return googlePlayAuthHelper;
    }

    /**
     * Records the current time as a back press; onBackPressed calls it before checking the limit.
     */
    public static void incrementBackPressLimit() {
        limitedBackPressCountQueue.add(new Date().getTime());
    }


    /**
     * Every layout set through this method gets the action bar top padding.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setTopPadding();
    }

    /**
     * Does nothing without an action bar, so the content root keeps its padding; otherwise the
     * padding is the action bar height less Utils.pixelsFromDp(5).
     */
    public void setTopPadding(){
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            int padding = getActionBarHeight() - Utils.pixelsFromDp(5);
            root.setPadding(0, padding, 0, 0);
        }
    }

    public void removeTopPadding() {
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        root.setPadding(0, 0, 0, 0);
    }

    /**
     * Resolves android.R.attr.actionBarSize from the theme and converts it to pixels with the
     * display metrics; returns 0 when the theme does not define it.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * True only once the queue holds BACKPRESS_LIMIT timestamps and the oldest is newer than one
     * second ago. For presses at 0, 400 and 800 ms, the cutoff at 800 is -200 and 0 > -200, so the
     * limit is exceeded; for presses at 0, 600 and 1200 the cutoff is 200 and it is not.
     */
    public static boolean isBackPressLimitExceeded() {
        boolean isQueueAtLimit = (limitedBackPressCountQueue.size() == BACKPRESS_LIMIT);

        if (isQueueAtLimit) {
            long oldestInQueue = limitedBackPressCountQueue.getFirst();
            long cutOff = new Date().getTime() - BACKPRESS_TRACKING_PERIOD_MS;

            if (oldestInQueue > cutOff) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the default manager on the first call only and initializes it; later calls return the
     * same instance. onResume initializes it again after onPause has destroyed it.
     */
    public GenericPurchasingManager getPurchasingManager() {
        if (purchasingManager == null) {
            purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
            initializePurchasingManager();
        }

        return purchasingManager;
    }

    /**
     * The anonymous listener reads purchasingListener when each callback fires, so
     * setPurchasingListener can change or clear the receiver without initializing the manager
     * again.
     */
    private void initializePurchasingManager() {
        purchasingManager.initialize(this, this, new GenericPurchasingListener() {
            @Override
            public void onPurchasingSupported(boolean isSupported) {
                if (purchasingListener != null) {
                    purchasingListener.onPurchasingSupported(isSupported);
                }
            }

            @Override
            public void onSuccess(List<StoreCommodity> purchased) {
                if (purchasingListener != null) {
                    purchasingListener.onSuccess(purchased);
                }
            }

            @Override
            public void onError() {
                if (purchasingListener != null) {
                    purchasingListener.onError();
                }
            }

            @Override
            public void onCancel() {
                if (purchasingListener != null) {
                    purchasingListener.onCancel();
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents without an action are ignored entirely, and the current intent stays in place.
        if (intent != null && intent.getAction() != null) {
            // Storing the intent lets getIntent in onResume see it, so its analytics extras and
            // promo.id are handled there.
            setIntent(intent);

            // Pass new Intents to the visible fragments so they can respond to them.
            for (BaseFragment fragment : getBaseFragments()) {
                fragment.onNewIntent(intent);
            }

            // Runs after the fragments have seen the intent; the deep link extra is then removed
            // from it.
            processIntentForDeeplink(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, so the top padding is applied.
        setContentView(R.layout.activity_home);

        // On recreation the fragment manager restores the fragment itself; adding it again here
        // would put a second copy in R.id.root.
        if (savedInstanceState == null) {
            initialSetup();
        }
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        handler = new Handler();
        // Deferred by 100 ms on the main-thread handler, so config loading, the Facebook helper,
        // reporting and the incentive fetch run after onCreate returns; the report is sent only
        // for a logged-in user.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().load(false);
                FacebookHelper.getInstance();
                if (Preferences.getInstance().isLoggedIn()) {
                    ReportController.report(false);
                }
                Application.getInstance().fetchIncentives();
            }
        }, 100);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

        // Paired with unregisterForEvents in onDestroy, so the activity receives bus events from
        // create to destroy.
        registerForEvents();

        // Handles a deep link carried by the launching intent; onNewIntent covers later intents.
        processIntentForDeeplink(getIntent());
    }

    protected void initialSetup() {
        Fragment fragment = createFragment();
        Bundle extras = getIntent().getExtras();
        // Intent extras become the fragment arguments, and an empty Bundle is used when there are
        // none, so the fragment always receives arguments.
        fragment.setArguments(extras == null ? new Bundle() : extras);
        getSupportFragmentManager().beginTransaction()
                                   .add(R.id.root, fragment)
                                   .commit();
    }

    /**
     * Process the Intent to check for Deep Linking, and if so perform the indicated action.
     */
    protected final void processIntentForDeeplink(final Intent intent) {
        // Expects a non-null intent. A link with no action still has its extra consumed.
        if (intent.hasExtra(DeepLink.KEY_URI)) {
            String uri = intent.getStringExtra(DeepLink.KEY_URI);
            DeepLink deepLink = DeepLink.get(uri);
            LinkAction action = deepLink.getAction();
            if (action != null) {
                action.execute(this);
            }
            // Removing the extra stops the same link from running again if the intent is processed
            // a second time.
            intent.removeExtra(DeepLink.KEY_URI);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause destroys the manager, so one that was already created must be initialized again
        // here; a manager never requested stays uncreated.
        if (purchasingManager != null) {
            initializePurchasingManager();
        }

        // Posts the activity itself as an event on the application bus.
        Application.getEventBus().post(this);

        // True once the configured number of inactivity minutes has passed since onPause last
        // recorded EVENT_BASEACTIVITY_ONPAUSE; with a setting of 30, resuming 45 minutes after a
        // pause starts a new session and resuming after 10 does not.
        boolean startNewSession = LimitedEvent.sinceInterval(EVENT_BASEACTIVITY_ONPAUSE,
                Settings.getMutableInt(R.integer.android_inactivity_minutes_for_new_session), TimeUnit.MINUTES);

        if (startNewSession) {
            // A new session reports an open, logs an AppOpen event and posts a SessionStartEvent
            // through onStartNewSession.
            OpensManager.open(true);
            Application.getAnalytics().log(new StandardEvents.AppOpen());
            onStartNewSession();
        }

        Intent intent = getIntent();
        processIntentForAnalytics(intent);


        if (!isPromoFlowActivity) {
            // A promo.id extra makes the promo flow treat this resume as a new session and sets
            // that promo to launch.
            if (null != intent && intent.hasExtra("promo.id")) {
                startNewSession = true;
                PromoController.setForceLaunchPromo(intent.getIntExtra("promo.id", -1));
            }
            boolean promoShown = PromoController.onResume(this, startNewSession);
            // A scratcher is offered only on a new session and only when no promo was shown.
            if (!promoShown && startNewSession && Scratchers.shouldShowScratcher()) {
                Scratchers.getAndShow(this, getPurchasingManager(), "Gamelist", false);
            }
        }

        // Checked on every resume, so the update dialog comes back each time while the
        // force_update setting is on.
        if (!isFinishing() && Settings.getMutableBoolean(R.bool.force_update)) {
            Update.showUpdateDialog(
                    this,
                    Settings.getMutableString(R.string.force_update_text),
                    Settings.getMutableString(R.string.force_update_button_text)
            );
        }
    }


    @Override
    protected void onPause() {
        // Records the pause time before anything else so onResume can measure the inactivity
        // interval.
        LimitedEvent.occur(EVENT_BASEACTIVITY_ONPAUSE);

        // Released on every pause; onResume initializes it again.
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
        super.onPause();
    }

    /**
     * Pull out objects from the Intent that tell us what we should record as analytic events.
     * Typically these are push notifications.
     */
    private void processIntentForAnalytics(final Intent intent) {
        // Each parcelable in the list is cast to Event, so the list must hold only Event objects
        // or the cast fails.
        Bundle extras = intent.getExtras();
        if (null != extras) {
            ArrayList<Parcelable> list = extras.getParcelableArrayList("com.renvifen.core.analytics.notificationfireable");
            if (null != list) {
                for (Parcelable parcelable : list) {
                    Event event = (Event) parcelable;
                    Application.getAnalytics().log(event);
                }

                // NB:  Make sure to remove it after it has been digested to prevent re-recording of the events.
                intent.removeExtra("com.renvifen.core.analytics.notificationfireable");
            }
        }
    }

    /**
     * Hides the soft keyboard only when a view has focus and is attached to a window; otherwise
     * nothing happens.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    @Override
    protected void onStart() {
        // A new helper is built on each start while the Play Games setting is on, requesting both
        // the games and plus clients; it connects on start only if the user signed in before.
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
            googlePlayAuthHelper = new GooglePlayAuthHelper(this, GooglePlayAuthHelper.CLIENT_GAMES | GooglePlayAuthHelper.CLIENT_PLUS);
            googlePlayAuthHelper.setup(gameHelperListener);
            if (Preferences.getInstance().isSignedIntoGooglePlayGames()) {
                googlePlayAuthHelper.setConnectOnStart(true);
            }
        }
        // If the setting is off, a helper built on an earlier start is still started here.
        if (googlePlayAuthHelper != null) {
            googlePlayAuthHelper.onStart(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (googlePlayAuthHelper != null) {
            googlePlayAuthHelper.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the bus registration from onCreate so the finished activity no longer receives
        // events.
        unregisterForEvents();
        super.onDestroy();
    }

    /**
     * Called from onResume only when a new session starts; subclasses may override it to add their
     * own handling.
     */
    protected void onStartNewSession() {
        Application.getEventBus().post(new SessionStartEvent(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);

        // The Google Play leaderboard item is always hidden.
        MenuItem item = menu.findItem(R.id.menu_google_leaderboard);
        if(item != null) item.setVisible(false);

        // Made visible only in debug builds; otherwise the item keeps the visibility from the menu
        // resource.
        MenuItem adLogItem = menu.findItem(R.id.menu_ad_log);
        if(Config.DEBUG)
            adLogItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // invalidateOptionsMenu in the sign-in handlers makes this run again. The awards icon
        // switches to its alert variant when any achievement is ready for completion or there are
        // new vanity items.
        MenuItem awardsItem = menu.findItem(R.id.menu_awards);
        if (awardsItem != null) {
            if (AchievementManager.getInstance().countReadyForCompletion() > 0 || VanityItemManager.getInstance().hasNewItems()) {
                awardsItem.setIcon(R.drawable.ab_awards_alert);
            } else {
                awardsItem.setIcon(R.drawable.ab_awards);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Each menu item starts the screen named by an action string; the transition comes from
        // the startActivity override unless it is replaced right after the call.
        if (id == android.R.id.home) {
            onHomePressed();
        } else if (id == R.id.menu_store) {
            Intents.Builder intentBuilder = new Intents.Builder("store.VIEW");
            startActivity(intentBuilder.toIntent());
        } else if (id == R.id.menu_help) {
            Helpshift.showFAQs(this, HShift.getConfig());
        } else if (id == R.id.menu_new_game) {
            Intents.Builder intentBuilder = new Intents.Builder("newGameMenu.VIEW");
            startActivity(intentBuilder.toIntent());
            // A second overridePendingTransition after startActivity replaces the slide set by the
            // override with a fade.
            overridePendingTransition(android.R.anim.fade_in, 0);
        } else if (id == R.id.menu_game_list) {
            Intents.Builder intentBuilderHome = new Intents.Builder("home.VIEW");
            startActivity(intentBuilderHome.toIntent());
            overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        } else if (id == R.id.menu_settings) {
            Intents.Builder intentBuilderSettings = new Intents.Builder("settings.VIEW");
            startActivity(intentBuilderSettings.toIntent());
        } else if (id == R.id.menu_awards) {
            Intents.Builder intentBuilderAchievements = new Intents.Builder("achievements.VIEW");
            startActivity(intentBuilderAchievements.toIntent());
        } else if (id == R.id.menu_ad_log) {
            // NO_HISTORY keeps the log screen out of the back stack once the user leaves it.
            startActivity(new Intent(this, LogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        } else if (id == R.id.menu_scratchers) {
            Scratchers.getAndShow(this, getPurchasingManager(), "OverflowMenu", true);
        } else {
            // Items not listed here fall back to the platform, and its return value is passed on.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Home in the action bar behaves exactly like back, including the rapid-press limit.
     */
    public void onHomePressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        incrementBackPressLimit();
        // Once isBackPressLimitExceeded is true the activity finishes outright, skipping flow and
        // fragment handling.
        if (isBackPressLimitExceeded()) {
            finish();
        } else {
            // Handling order is FlowManager first, then the visible BaseFragments, then the
            // platform default with a slide transition.
            boolean isHandled = FlowManager.onBackPressed(this);
            if (!isHandled) {
                // Every visible fragment is asked, even after one has handled the press.
                for (BaseFragment fragment : getBaseFragments()) {
                    if (fragment.onBackPressed()) {
                        isHandled = true;
                    }
                }

                if (!isHandled) {
                    super.onBackPressed();
                    overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
                }
            }
        }
    }

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        onActivityResultListeners.put(requestCode, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result carrying home.EXIT as true finishes this activity and skips all result
        // dispatch.
        if (intent != null && intent.getBooleanExtra("home.EXIT", false)) {
            finish();
        } else {
            // Dispatch order is the Play Games helper, the platform, the visible BaseFragments,
            // the listener registered for this request code, and finally the active Facebook
            // session.
            if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && googlePlayAuthHelper != null) {
                googlePlayAuthHelper.onActivityResult(requestCode, resultCode, intent);
            }
            super.onActivityResult(requestCode, resultCode, intent);
            for (BaseFragment fragment : getBaseFragments()) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
            OnActivityResultListener listener = onActivityResultListeners.get(requestCode);
            if (listener != null) {
                listener.onActivityResult(resultCode, intent);
            }
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(this, requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Must be set before onResume runs to affect the promo handling of that resume.
     */
    public void setPromoFlowActivity(boolean isPromoFlow) {

        isPromoFlowActivity = isPromoFlow;
    }

    public void onEvent(Object event) { }

    protected void log(final Event event) {
        Application.getAnalytics().log(event);
    }

    /**
     * Replaces the listener that purchasing callbacks are forwarded to; passing null drops them.
     */
    public void setPurchasingListener(final GenericPurchasingListener listener) {
        purchasingListener = listener;
    }

    public void showSpinner() {
        SpinnerHelper.showSpinner(this);
    }

    public void showSpinner(final String label) {
        SpinnerHelper.showSpinner(this, label);
    }

    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    /**
     * Every start gets a transition: home.VIEW uses the push_left_in and push_right_out pair, and
     * any other action uses push_right_in and push_left_out.
     */
    @Override
    public void startActivity(final Intent intent) {
        super.startActivity(intent);
        if ("home.VIEW".equals(intent.getAction())) {
            overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        } else {
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Starts that expect a result always use the push_right_in and push_left_out pair,
        // whatever the action.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public Fragment findFragmentByTag(final String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment findFragmentById(final int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Whether this activity is finishing or, where the platform supports it, already destroyed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isFinishingOrDestroyed() {
        // isDestroyed exists only from API 17, so on older releases the result is just
        // isFinishing.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    /**
     * Get only the fragments which are visible.
     */
    private List<BaseFragment> getBaseFragments() {
        // Keeps only BaseFragment instances that are currently visible. getFragments can return
        // null, which gives an empty list, and null entries fail the instanceof check and are
        // skipped.
        List<BaseFragment> baseFragments = new ArrayList<BaseFragment>();

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && fragment.isVisible()) {
                    baseFragments.add((BaseFragment)fragment);
                }
            }
        }

        return baseFragments;
    }

    /**
     * Removes a view that was added directly to the content root.
     */
    public void removeContentView(final View view) {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        rootView.removeView(view);
    }

    /**
     * Submits only when game services and the leaderboard feature are both enabled, the helper is
     * signed in and its client is connected; otherwise the score is dropped with no retry.
     */
    public void sendToGoogleLeaderboard(final int score) {
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_leaderboard_enabled))
        {
            if (googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {
                GoogleApiClient googleApiClient = googlePlayAuthHelper.getApiClient();
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    // The leaderboard id is read from a string resource.
                    Games.Leaderboards.submitScore(googleApiClient,
                            getResources().getString(R.string.google_play_leaderboard_id), score);
                }
            }
        }
    }

    /**
     * Same gating as the leaderboard, but using the achievements flag; metadata with no Google id
     * does nothing.
     */
    public void claimGoogleAchievement(final GoogleAchievementMetadataDto googleAchievementMetadataDto) {
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled))
        {
            if (googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {
                GoogleApiClient googleApiClient = googlePlayAuthHelper.getApiClient();
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    String googleAchievementId = googleAchievementMetadataDto.getGoogleId();
                    if (googleAchievementId != null) {
                        // Unlocks the achievement and also sets its steps to Integer.MAX_VALUE.
                        Games.Achievements.unlock(googleApiClient, googleAchievementId);
                        Games.Achievements.setSteps(googleApiClient, googleAchievementId, Integer.MAX_VALUE);
                    }
                }
            }
        }
    }

    public void setStepsForGoogleAchievement(final AchievementWithProgressDto achievementWithProgressDto) {
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled))
        {
            if (googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {
                GoogleApiClient googleApiClient = googlePlayAuthHelper.getApiClient();
                // A null DTO, or metadata that yields no Google id, skips the call.
                if (googleApiClient != null && googleApiClient.isConnected() && achievementWithProgressDto != null) {
                GoogleAchievementMetadataDto googleAchievementMetadataDto = achievementWithProgressDto.getMetadataAs(GoogleAchievementMetadataDto.class);
                String googleAchievementId = googleAchievementMetadataDto != null ? googleAchievementMetadataDto.getGoogleId() : null;
                    if (googleAchievementId != null) {

                        // Steps come from the metric progress and are sent only when positive, so
                        // zero progress never reaches the API.
                        int steps = achievementWithProgressDto.getMetricProgress();

                        final int POKER_STREAK_5_ID = 64741;
                        final int POKER_HAND_COUNT_FOR_5_STREAK = 10;

                        // For the achievement whose id equals POKER_STREAK_5_ID the progress is
                        // multiplied by 10, so a progress of 3 becomes 30 steps.
                        if (achievementWithProgressDto.getId() == POKER_STREAK_5_ID) {
                            steps = achievementWithProgressDto.getMetricProgress() * POKER_HAND_COUNT_FOR_5_STREAK;
                        }
                        if (steps > 0) {
                            Games.Achievements.setSteps(googleApiClient, googleAchievementId, steps);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes each achievement progress event to Play Games when both flags are on; an event
     * without an achievement is ignored.
     */
    public void onEventMainThread(final AchievementManager.AchievementEvent event) {
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled))
        {
            if (event.achievement != null) {
                setStepsForGoogleAchievement(event.achievement);
            }
        }
    }

    /**
     * Sign-in outcomes refresh the menu so onPrepareOptionsMenu runs again.
     */
    public void onEvent(final GooglePlayAuthHelper.GooglePlusAuthenticationSuccessEvent event) {
        invalidateOptionsMenu();
    }

    public void onEvent(final GooglePlayAuthHelper.GooglePlusAuthenticationFailureEvent event) {
        invalidateOptionsMenu();
    }

    public void onEvent(final GooglePlayAuthHelper.GooglePlusAuthenticationCancelledEvent event) {
        // Clears the signed-in flag in both preference stores so the next onStart does not set
        // connectOnStart.
        Preferences.set("googlePlayGamesSignedIn", false, true);
        Preferences.getInstance().setIsSignedIntoGooglePlayGames(false);
        invalidateOptionsMenu();
    }

    /**
     * Passed to the helper in onStart; as a field initializer it exists before any start.
     */
    private GooglePlayAuthHelper.GameHelperListener gameHelperListener = new GooglePlayAuthHelper.GameHelperListener() {
        @Override
        public void onSignInFailed() {
            // Refreshes the menu and posts the failure on the event bus.
            invalidateOptionsMenu();
            Application.getEventBus().post(GooglePlayAuthHelper.GOOGLE_PLUS_AUTHENTICATION_FAILURE_EVENT);
        }

        @Override
        public void onSignInSucceeded() {
            // Builds a Connect analytics event; profile fields stay unset when the client is null
            // or throws IllegalStateException, and the event is logged either way.
            StandardEvents.Connect event = new StandardEvents.Connect();
            event.connection = "GooglePlus";
            try {
                if (googlePlayAuthHelper.getApiClient() != null) {
                    event.email = Plus.AccountApi.getAccountName(googlePlayAuthHelper.getApiClient());
                    event.id = Games.Players.getCurrentPlayerId(googlePlayAuthHelper.getApiClient());
                }

                if (googlePlayAuthHelper.getApiClient() != null && Plus.PeopleApi.getCurrentPerson(googlePlayAuthHelper.getApiClient()) != null) {
                    Person person = Plus.PeopleApi.getCurrentPerson(googlePlayAuthHelper.getApiClient());
                    // Any gender other than MALE or FEMALE maps to UNKNOWN.
                    Gender gender = person.getGender() == Person.Gender.MALE ? Gender.MALE :
                            (person.getGender() == Person.Gender.FEMALE ? Gender.FEMALE : Gender.UNKNOWN);
                    Date birthday;
                    try {
                        // The birthday must be in yyyy-MM-dd form; an unparsable or missing value
                        // leaves it null instead of failing the sign-in handling.
                        birthday = new SimpleDateFormat("yyyy-MM-dd").parse(person.getBirthday());
                    } catch (ParseException | NullPointerException e) {
                        birthday = null;
                    }
                    event.gender = gender;
                    event.dateOfBirth = birthday;
                    event.firstName = person.getName().getGivenName();
                    event.lastName = person.getName().getFamilyName();
                }
            } catch (IllegalStateException e) {
            }

            Application.getAnalytics().log(event);
            Application.getEventBus().post(GooglePlayAuthHelper.GOOGLE_PLUS_AUTHENTICATION_SUCCESS_EVENT);
            // Saving the signed-in flag in both stores makes the next onStart connect
            // automatically.
            Preferences.set("googlePlayGamesSignedIn", true, true);
            Preferences.getInstance().setIsSignedIntoGooglePlayGames(true);
            invalidateOptionsMenu();
        }
    };

}
