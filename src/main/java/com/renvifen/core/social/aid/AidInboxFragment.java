/*
 * Shows the aid inbox: accepted and requested aid entries taken from the AidInboxManager
 * singleton, with a button per row and an accept-all button that forward to that manager along
 * with the host BaseActivity. The list is built in onRootCreated and refreshed when an
 * AidInboxChangeEvent arrives on the event bus, which is registered in onCreateView and
 * unregistered in onDestroyView. If Facebook is not authenticated, a login dialog is shown, and
 * each way out of it backs out of this screen. Each resume logs a screen view plus the entry
 * counts, tagged with where the screen was opened from.
 */
package com.renvifen.core.social.aid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.interfaces.ItemAwareOnClickListener;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.List;

import timber.log.Timber;

public class AidInboxFragment extends BaseFragment {
    private static final String TAG = AidInboxFragment.class.getCanonicalName();

    /**
     * Extra key for a SurfacedFrom value, read in onBundle from either the fragment arguments or a
     * forwarded intent's extras.
     */
    public static final String SURFACED_FROM = "com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom";

    /**
     * Each constant carries the tag sent to analytics; UNKNOWN's tag is the empty string.
     */
    public enum SurfacedFrom {
        UNKNOWN(""),
        MAIN_MENU("inbox_tap"),
        END_OF_TURN_OVERLAY("eoto_tap"),
        MAIN_MAIN_AUTO_SHOW("mainmenu_autoshow"),
        DEEPLINK("deep_link");

        private String analyticsTag;

        SurfacedFrom(String s) {
            this.analyticsTag = s;
        }

        public String getAnalyticsTag() {
            return analyticsTag;
        }
    }

    private List<AcceptedDto> accepted;
    private List<RequestedDto> requested;
    private List<FBContact> suggested;
    private ViewGroup header;
    private ListView listview;
    private ViewGroup footer;
    private Button acceptAll;
    private BaseAdapter adapter;
    /**
     * Stays null until a bundle holding SURFACED_FROM arrives; a later bundle without it keeps the
     * earlier value.
     */
    private String surfacingReason;

    @Override
    protected void onBundle(Bundle bundle, boolean onCreate, String action) {
        // The null guard matters because onNewIntent passes getExtras, which can be null.
        SurfacedFrom surfacedFrom = bundle == null ? null : ((SurfacedFrom) bundle.getSerializable(SURFACED_FROM));
        if (surfacedFrom != null) {
            surfacingReason = surfacedFrom.getAnalyticsTag();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before onRootCreated builds the adapter, which is why the event
        // handler checks adapter for null.
        Application.getEventBus().register(this);
        return inflater.inflate(R.layout.fragment_aid_inbox, null);
    }

    @Override
    public void onRootCreated(final View view, Bundle savedInstanceState) {
        listview = (ListView) view.findViewById(R.id.listView);
        // ListView shows this view instead of rows while the adapter reports no items.
        listview.setEmptyView(view.findViewById(R.id.empty_view));
        acceptAll = (Button) view.findViewById(R.id.acceptAll);

        // Fetched once per view creation; onResume reads the sizes of accepted and requested, so
        // it relies on this having run first.
        accepted = AidInboxManager.getInstance().getAccepted();
        requested = AidInboxManager.getInstance().getRequested();
        suggested = AidInboxManager.getInstance().getSuggested();

        adapter = getAdapter(view.getContext());
        listview.setAdapter(adapter);

        acceptAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If there is no attached BaseActivity, getCheckedActivity throws, the error
                    // is logged and the tap does nothing.
                    AidInboxManager.getInstance().respondToAll(getCheckedActivity(), null, null);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });
        // Accept-all appears only with at least two rows: one accepted plus one requested gives 2
        // and shows it, while a single row hides it.
        acceptAll.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        // The list is set up before this check, so it sits behind the dialog.
        if (!FacebookHelper.getInstance().isAuthenticated()) {
            // display prompts to log in before doing anything
            AlertDialog.Builder dialog = new AlertDialogBuilder(getActivity());
            dialog.setCancelable(true);
            dialog.setMessage(R.string.fragment_aid_prompt_fb_connect_message);
            dialog.setPositiveButton(R.string.fragment_aid_prompt_fb_connect_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginFlow.constructFacebookLoginFlow(getActivity(), new LoginFlow.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            // After a successful login the inbox is opened again through an
                            // aidInbox.VIEW intent; in every case this instance is then backed out
                            // of.
                            if (FacebookHelper.getInstance().isAuthenticated()) {
                                Intents.Builder aidInbox = new Intents.Builder("aidInbox.VIEW");
                                AidInboxFragment.this.startActivity(aidInbox.toIntent());
                            }
                            getActivity().onBackPressed();
                        }
                    }).forceStart();
                }
            });
            dialog.setNegativeButton(R.string.fragment_aid_prompt_fb_connect_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // log the screen view on every resume
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.AID));
        // accepted and requested are set in onRootCreated, which runs through onViewCreated before
        // the first onResume.
        Application.getAnalytics().log(new DiceEvents.AidInbox(surfacingReason, accepted.size(), requested.size()));
    }

    /**
     * Builds a row adapter per entry type, wires each row's button to the matching manager call,
     * and combines the accepted and requested adapters into one adapter for the list.
     */
    private BaseAdapter getAdapter(final Context ctx) {

        ModelDrivenListAdapter<AcceptedDto, AidInboxView> acceptedAdapter = new ModelDrivenListAdapter<AcceptedDto, AidInboxView>(ctx, accepted, new AidInboxView.AcceptedViewProvider());
        ModelDrivenListAdapter<RequestedDto, AidInboxView> requestedAdapter = new ModelDrivenListAdapter<RequestedDto, AidInboxView>(ctx, requested, new AidInboxView.RequestedViewProvider());
        ModelDrivenListAdapter<FBContact, AidInboxView> suggestedAdapter = new ModelDrivenListAdapter<FBContact, AidInboxView>(ctx, suggested, new AidInboxView.SuggestedViewProvider());

        acceptedAdapter.setClickListener(com.facebook.android.R.id.button, new ItemAwareOnClickListener<AcceptedDto>() {
            @Override
            public void onClick(AcceptedDto item, View viewClicked, View encasingView) {
                try {
                    // Like the other row handlers, a missing or wrong host activity is logged and
                    // the click is ignored.
                    AidInboxManager.getInstance().acceptAndThank(getCheckedActivity(), null, item);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });

        requestedAdapter.setClickListener(com.facebook.android.R.id.button, new ItemAwareOnClickListener<RequestedDto>() {
            @Override
            public void onClick(RequestedDto item, View viewClicked, View encasingView) {
                try {
                    AidInboxManager.getInstance().helpAndAsk(getCheckedActivity(), null, item);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });

        suggestedAdapter.setClickListener(com.facebook.android.R.id.button, new ItemAwareOnClickListener<FBContact>() {
            @Override
            public void onClick(FBContact item, View viewClicked, View encasingView) {
                try {
                    AidInboxManager.getInstance().requestAid(getCheckedActivity(), item);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });

        return new RecursiveAdapter<AidInboxView>(acceptedAdapter, requestedAdapter);
    }

    @Override
    public void onDestroyView() {
        Application.getEventBus().unregister(this);
        // Unregistering first means change events caused by this update are not delivered to this
        // fragment after its views are gone.
        AidInboxManager.getInstance().update();
        super.onDestroyView();
    }

    /**
     * Called for AidInboxChangeEvent posted on the bus registered in onCreateView; it refreshes
     * the rows and applies the same two-row rule to accept-all.
     */
    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            acceptAll.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }
}
