/*
 * Shows a scrollable feed of a section's stories that reloads on swipe, loads more as the reader
 * nears the end, and reloads when a newsletter broadcast arrives. onActivityCreated reads the
 * section slug from the arguments, builds the listeners and then the adapter. The adapter reports
 * its reload and load-more progress back through the change-listener callbacks, and those drive
 * the refresh spinner and a retry snackbar that remembers which action failed. The adapter, the
 * broadcast receiver and the API status handler are each attached in one lifecycle method and
 * detached in its counterpart. Taps on articles and galleries are passed to MainActivity, and the
 * deepest item reached is logged when the screen stops.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.config.ThemeHelper;
import com.galmetor.sportsdaytalk.feeds.NewsletterModelProvider;
import com.galmetor.sportsdaytalk.feeds.SectionFeedAdapterProvider;
import com.galmetor.sportsdaytalk.feeds.adapters.LiveShowViewAdapter;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.services.NewsletterSignupService;
import com.galmetor.sportsdaytalk.services.SectionUpdateService;
import com.google.android.material.snackbar.Snackbar;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.logging.Log;

/**
 * Acts both as the feed adapter's change listener and as an API status handler, and the handler is
 * registered only between onStart and onStop.
 */
public class SectionFeedFragment extends GalvestonFragment implements RecyclerViewFeedAdapter.RecyclerViewFeedAdapterChangeListener,
        APIUpdateStatusReceiver.APIUpdateHandler {

    /**
     * Prefixing the class name keeps this key apart from other keys that may share the same
     * arguments bundle.
     */
    private static final String BUNDLE_SECTION_SLUG_KEY = SectionFeedFragment.class.getName() + "BUNDLE_SECTION_SLUG_KEY";

    /**
     * Load more starts once the last visible position passes itemCount minus this; with 20 items
     * that means position 18 or 19, the final two rows.
     */
    private static final int STORIES_LEFT_BEFORE_LOAD_MORE = 3;
    /**
     * Compared against whole seconds with a strict greater-than, so after a load at second 100 the
     * next one can start no earlier than second 102.
     */
    private static final int DELAY_BEFORE_TRYING_TO_LOAD_MORE_AGAIN = 1; // seconds

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private DFPAd.DFPAdDebugListener dfpAdDebugListener;
    private RecyclerViewFeedAdapter feedAdapter;
    private LiveShowViewAdapter.ListenLiveButtonTappedListener listenLiveButtonTappedListener;
    private BroadcastReceiver localBroadcastReceiver;
    /**
     * Set by the fail callbacks so the snackbar's retry action knows whether to load more or
     * reload.
     */
    private FeedAction lastFailedAction;
    /**
     * Held only when it was shown over an empty feed, because that one is indefinite and must be
     * dismissed when the next action starts or the view goes away.
     */
    private Snackbar noContentSnackbar;
    /**
     * Seconds since the epoch of the last load-more request; the starting zero lets the first
     * request through.
     */
    private long lastLoadMoreTime = 0;
    private String sectionSlug;
    /**
     * Highest last-visible position seen while scrolling down and reported on stop; it is
     * protected so the subclass's scroll logging can read it.
     */
    protected int maxStoryIndex = 1;

    /**
     * Returns null for a null slug, leaving the fragment without arguments, so getSectionSlug then
     * falls back to the empty string.
     */
    public static Bundle bundleWithSectionSlug(String sectionSlug) {
        if (sectionSlug == null) return null;

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_SECTION_SLUG_KEY, sectionSlug);

        return bundle;
    }

    @Override
    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public boolean shouldShowBottomBar() {
        return true;
    }

    @Override
    public Drawable getToolbarImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.sportsday_logo);
    }

    @Override
    public String getToolbarTitle(Context context) {
        return null;
    }

    @Override
    public int actionButtonId() {
        return NO_ACTIVITY_BUTTON_ID; // no action button
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logOpen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created and registered here and unregistered in onDestroyView, so a newsletter change
        // reloads the feed only while the view exists.
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(NewsletterModelProvider.NEWSLETTER_PROVIDER_BROADCAST)) {
                    Log.d("reloading feed for newsletter refresh");
                    feedAdapter.reloadFeed();
                }
            }
        };

        // Registered through the application context, and the same context is used to unregister
        // it.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(localBroadcastReceiver, new IntentFilter(NewsletterModelProvider.NEWSLETTER_PROVIDER_BROADCAST));
        return inflater.inflate(R.layout.fragment_story_feed, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Must be set before buildFeedAdapter below, which passes it to the adapter provider.
            sectionSlug = arguments.getString(BUNDLE_SECTION_SLUG_KEY);
        }

        recyclerView = getView().findViewById(R.id.story_feed_recycler_view);
        swipeRefreshLayout = getView().findViewById(R.id.story_feed_swipe_refresh_layout);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.galvestonSwipeRefreshColors));

            // The adapter's reload callbacks then drive the spinner, switching it on at start and
            // off when the reload ends.
            swipeRefreshLayout.setOnRefreshListener(() -> feedAdapter.reloadFeed());
        }

        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView inRecyclerView, int dx, int dy) {
                    super.onScrolled(inRecyclerView, dx, dy);

                    // Only downward scrolls count, so scrolling up or a zero-offset callback
                    // neither moves maxStoryIndex nor loads more.
                    if (dy <= 0) {
                        return;
                    }

                    RecyclerView.LayoutManager layoutManager = inRecyclerView.getLayoutManager();

                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        if (lastVisibleItem > maxStoryIndex) maxStoryIndex = lastVisibleItem;

                        // Copies the field once so the null check and the load call see the same
                        // adapter.
                        RecyclerViewFeedAdapter recyclerViewFeedAdapter = feedAdapter;

                        if (recyclerViewFeedAdapter != null) {
                            int itemCount = recyclerViewFeedAdapter.getItemCount();

                            // With zero items the bound is -3, so even the -1 returned when no
                            // item is visible passes.
                            if (lastVisibleItem > (itemCount - STORIES_LEFT_BEFORE_LOAD_MORE)) {
                                // Integer division drops the fraction, giving whole seconds to
                                // compare with lastLoadMoreTime.
                                long currentTime = System.currentTimeMillis() / 1000; // convert from ms to seconds

                                if ((currentTime - lastLoadMoreTime) > DELAY_BEFORE_TRYING_TO_LOAD_MORE_AGAIN) {
                                    lastLoadMoreTime = currentTime;

                                    recyclerViewFeedAdapter.loadMoreFeed();
                                }
                            }
                        }
                    }
                }
            });

            // Both listeners must exist before buildFeedAdapter runs, since it hands them to the
            // adapter; each is built once and reused when the view is recreated.
            if (listenLiveButtonTappedListener == null) {
                listenLiveButtonTappedListener = buildListenLiveButtonTappedListener();
            }

            // Without the debug-info setting this stays null, and the adapter receives null.
            if (AppConfig.INSTANCE.showDebugAdInfo() && dfpAdDebugListener == null) {
                dfpAdDebugListener = buildAdDebugListener();
            }

            // Null on the first view and again after onDestroyView, so each new view gets a fresh
            // adapter that starts with a full reload.
            if (feedAdapter == null) {
                feedAdapter = buildFeedAdapter();

                recyclerView.setAdapter(feedAdapter);

                feedAdapter.reloadFeed();

                feedAdapter.addChangeListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Statuses broadcast while the fragment is stopped are not delivered to it.
        APIUpdateStatusReceiver.getInstance().addHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        APIUpdateStatusReceiver.getInstance().removeHandler(this);

        // Logs maxStoryIndex every time the fragment stops, not only when it is destroyed.
        logScrollPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter from the outgoing recycler view before the adapter is cleaned up
        // below.
        recyclerView.setAdapter(null);

        if (noContentSnackbar != null) {
            noContentSnackbar.dismiss();
        }

        if (feedAdapter != null) {
            feedAdapter.removeChangeListener(this);
            feedAdapter.cleanUp();
            // A cleaned-up adapter no longer follows its feed, so a recreated view builds a new one.
            feedAdapter = null;
        }

        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
    }

    @Override
    public Class[] getAssociatedServices() {
        // These are the services whose statuses handleStatus reacts to. Section update failures
        // reach the feed adapter callbacks, whose Retry snackbar a second snackbar would replace.
        return new Class[]{NewsletterSignupService.class};
    }

    /**
     * For newsletter statuses, Completed reloads the feed and confirms in a dialog, and every
     * other status shows an error snackbar. For section updates, only Failed shows a snackbar.
     */
    @Override
    public void handleStatus(String status, String service, Bundle processInfo) {
        if (service.equalsIgnoreCase(NewsletterSignupService.class.getName())) {
            if (status.equalsIgnoreCase(APIManager.Completed)) {
                feedAdapter.reloadFeed();

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle(getResources().getString(R.string.galveston_newsletter_subscribed_title));
                dialog.setMessage(getResources().getString(R.string.galveston_newsletter_subscribed_text));
                dialog.show();
            } else {
                // The no-connection message replaces the generic one when the network is down.
                String message = getActivity().getString(R.string.galveston_newsletter_subscribe_error);

                if (!APIManager.isNetworkAvailable()) {
                    message = getActivity().getString(R.string.galveston_api_error_no_connection);
                }

                // Skipped without a view, because the snackbar needs one to attach to.
                if (getView() != null) {
                    Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT);

                    ThemeHelper.themeSnackbar(getActivity(), snackbar);

                    snackbar.show();
                }
            }
        } else if (service.equalsIgnoreCase(SectionUpdateService.class.getName())) {
            if (status.equalsIgnoreCase(APIManager.Failed)) {
                String message = getActivity().getString(R.string.galveston_new_stories_error);

                if (!APIManager.isNetworkAvailable()) {
                    message = getActivity().getString(R.string.galveston_api_error_no_connection);
                }

                if (getView() != null) {
                    Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT);

                    ThemeHelper.themeSnackbar(getActivity(), snackbar);

                    snackbar.show();
                }

            }
        }
    }

    /**
     * Falls back to the arguments when called before onActivityCreated has copied the slug, as the
     * subclass does in onCreate, and returns an empty string when there are no arguments.
     */
    public String getSectionSlug() {
        if (sectionSlug != null) return sectionSlug;

        return getArguments() != null ? getArguments().getString(BUNDLE_SECTION_SLUG_KEY) : "";
    }

    /**
     * Overridable hook, called once per new view after both listeners have been built.
     */
    protected RecyclerViewFeedAdapter buildFeedAdapter() {
        return SectionFeedAdapterProvider.newSectionFeedAdapter(sectionSlug, listenLiveButtonTappedListener, dfpAdDebugListener);
    }

    /**
     * Hook that subclasses may replace; a null result leaves the adapter without a listen-live
     * handler.
     */
    protected LiveShowViewAdapter.ListenLiveButtonTappedListener buildListenLiveButtonTappedListener() {
        return () -> {
            // The tap can arrive after the fragment has left its activity, and then nothing
            // happens.
            Context context = getActivity();

            if (context != null) {
                // Configures the live stream only on a player manager that already exists.
                if (PlayerManager.getPlayerManagerExists()) {
                    PlayerManager.getInstance().setUpLiveStream(false);
                }

                context.startActivity(new Intent(context, FullscreenPlayerActivity.class));

                logOpenRadioPlayer();
            }
        };
    }

    private DFPAd.DFPAdDebugListener buildAdDebugListener() {
        return ad -> Util.showAdDebugMessageAlert(getActivity(), ad);
    }

    /**
     * Any start dismisses a lingering no-content snackbar, but only a reload shows the spinner.
     */
    private void feedDidStartAction(FeedAction startedAction) {
        if (noContentSnackbar != null) {
            noContentSnackbar.dismiss();
        }

        switch (startedAction) {
            case Reload: {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        }
    }

    /**
     * Also called for successes with error false, in which case only the reload spinner is
     * stopped.
     */
    private void feedDidFinishActionWithFailure(FeedAction finishedAction, boolean error) {
        switch (finishedAction) {
            case Reload: {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                break;
            }
        }

        // A screen being removed, its view perhaps already out of the window while its exit
        // transition runs, has no place left for a snackbar.
        if (error && !isRemoving()) {
            String errorStringAction = getActivity().getString(R.string.galveston_api_error_action);
            String errorStringNoConnection = getActivity().getString(R.string.galveston_api_error_no_connection);

            String errorMessage;

            if (!APIManager.isNetworkAvailable()) {
                errorMessage = errorStringNoConnection;
            } else {
                errorMessage = getActivity().getString(R.string.galveston_api_error_unknown_error);
            }


            // An empty feed keeps its snackbar until it is dismissed, so the retry stays
            // reachable; a feed with items gets a short one.
            int snackbarDuration = feedAdapter.getItemCount() == 0 ?
                    Snackbar.LENGTH_INDEFINITE :
                    Snackbar.LENGTH_SHORT;

            Snackbar snackbar = Snackbar.make(getView(), errorMessage, snackbarDuration)
                    .setAction(errorStringAction, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter may have been cleaned up and nulled by the time the
                            // button is pressed.
                            if (feedAdapter != null) {
                                if (lastFailedAction == FeedAction.LoadMore) {
                                    feedAdapter.loadMoreFeed();
                                } else {
                                    feedAdapter.reloadFeed();
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setRefreshing(true);
                                    }
                                }
                            }
                        }
                    });
            ThemeHelper.themeSnackbar(getActivity(), snackbar);

            snackbar.show();

            // Saving reference so we can dismiss it later.
            if (feedAdapter.getItemCount() == 0) {
                this.noContentSnackbar = snackbar;
            }
        }
    }

    @Override
    public void feedAdapterDidStartReload(RecyclerViewFeedAdapter adapter) {
        feedDidStartAction(FeedAction.Reload);
    }

    @Override
    public void feedAdapterDidFinishReload(RecyclerViewFeedAdapter adapter) {
        feedDidFinishActionWithFailure(FeedAction.Reload, false);
    }

    @Override
    public void feedAdapterDidFailReload(RecyclerViewFeedAdapter adapter) {
        // Recorded before the handler runs so the retry button it builds repeats a reload.
        lastFailedAction = FeedAction.Reload;

        feedDidFinishActionWithFailure(FeedAction.Reload, true);
    }

    @Override
    public void feedAdapterDidStartLoadMore(RecyclerViewFeedAdapter adapter) {
        feedDidStartAction(FeedAction.LoadMore);
    }

    @Override
    public void feedAdapterDidFinishLoadMore(RecyclerViewFeedAdapter adapter) {
        feedDidFinishActionWithFailure(FeedAction.LoadMore, false);
    }

    @Override
    public void feedAdapterDidFailLoadMore(RecyclerViewFeedAdapter adapter) {
        // Recorded before the handler runs so the retry button it builds repeats the load-more.
        lastFailedAction = FeedAction.LoadMore;

        feedDidFinishActionWithFailure(FeedAction.LoadMore, true);
    }

    /**
     * Only articles and galleries, and only inside MainActivity, open anything; any other content
     * or activity ignores the tap.
     */
    @Override
    public void feedAdapterViewForContentWasTapped(RecyclerViewFeedAdapter adapter, Object content) {
        if (getActivity() == null) return;

        if (content instanceof Article && getActivity() instanceof MainActivity) {
            Article articleToShow = (Article) content;

            ((MainActivity) getActivity()).showArticleViewForArticle(articleToShow);
        } else if (content instanceof Gallery && getActivity() instanceof MainActivity) {
            Gallery galleryToShow = (Gallery) content;

            ((MainActivity) getActivity()).showGalleryFragmentForGallery(galleryToShow);
        }
    }

    /**
     * Protected so the subclass can log its own open event; it runs from onCreate.
     */
    protected void logOpen() {
        AnalyticsEvent.StoryFeed().open().log();
    }

    private void logOpenRadioPlayer() {
        AnalyticsEvent.StoryFeed().openRadio().log();
    }

    protected void logScrollPosition() {
        AnalyticsEvent.StoryFeed().scroll(maxStoryIndex).log();
    }

    /**
     * Selects the spinner handling and the retry behaviour for the adapter's two operations.
     */
    private enum FeedAction {
        Reload, LoadMore
    }

}
