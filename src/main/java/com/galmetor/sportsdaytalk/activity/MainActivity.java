/*
 * Main screen that hosts fragments in one container, driven by a three-tab bottom bar and the app
 * toolbar. Selecting a tab clears the back stack and replaces the container with that tab's root
 * fragment; the show methods add detail screens on top with back stack entries and enter
 * transitions. A back-stack listener then re-syncs toolbar title, image, buttons and bottom-bar
 * visibility from whichever GalvestonFragment is on top. It also loads a launch interstitial, runs
 * the radio schedule fetcher between onStart and onStop, prompts at most twice about battery
 * optimization, and routes push URLs either to the in-app article view or to an external viewer.
 */
package com.galmetor.sportsdaytalk.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.transition.Fade;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.GalvestonToolbar;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.ads.DFPAdServer;
import com.galmetor.sportsdaytalk.ads.DFPInterstitialAd;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.fragments.ArticleViewFragment;
import com.galmetor.sportsdaytalk.fragments.ClipsFragment;
import com.galmetor.sportsdaytalk.fragments.DropsFragment;
import com.galmetor.sportsdaytalk.fragments.GalleryFragment;
import com.galmetor.sportsdaytalk.fragments.GalvestonFragment;
import com.galmetor.sportsdaytalk.fragments.SectionFeedFragment;
import com.galmetor.sportsdaytalk.fragments.TeamArticlesFeedFragment;
import com.galmetor.sportsdaytalk.fragments.TeamListFragment;
import com.galmetor.sportsdaytalk.fragments.TheTicketFragment;
import com.galmetor.sportsdaytalk.helpers.SystemChecksKt;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.player.PeriodicScheduleFetcher;
import com.welvotec.library.logging.Log;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends GalvestonActivity implements DFPAd.DFPAdListener {

    private DFPInterstitialAd interstitialAd;
    /**
     * Public fade length in milliseconds, used for both enter and exit of article and gallery
     * screens.
     */
    public static final int FADE_TRANSITION_DURATION = 500;
    private static final int SLIDE_TRANSITION_DURATION = 250;
    private FrameLayout fullscreenVideoView;
    private PeriodicScheduleFetcher radioScheduleFetcher;
    /**
     * Upper bound for the battery dialog; the shown count is kept in default shared preferences
     * across launches.
     */
    public static final int MAX_PROMPT_TIMES_OF_BATTERY_SETTINGS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fullscreenVideoView = findViewById(R.id.article_view_fullscreen_video_view);

        // No interstitial on the first launch or when the config turns them off; in those cases
        // interstitialAd stays null.
        if (AppConfig.INSTANCE.showInterstitials() && !GalvestonApplication.getInstance().isFirstLaunch()) {
            interstitialAd = DFPAdServer.getInterstitialAdForAppLaunch();
            interstitialAd.loadInterstitial(this, this);
        }

        final GalvestonToolbar appToolbar = findViewById(R.id.toolbar);
        // Back pops one fragment entry, which in turn fires the back-stack listener below; debug
        // and settings open separate activities.
        if (appToolbar != null) {
            appToolbar.setBackButtonListener(new GalvestonToolbar.ButtonTapListener() {
                @Override
                public void buttonWasTapped() {
                    MainActivity.this.getSupportFragmentManager().popBackStack();
                }
            });
            appToolbar.setDebugButtonListener(new GalvestonToolbar.ButtonTapListener() {
                @Override
                public void buttonWasTapped() {
                    Intent intent = new Intent(MainActivity.this, DebugActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            });
            appToolbar.setSettingsButtonListener(new GalvestonToolbar.ButtonTapListener() {
                @Override
                public void buttonWasTapped() {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            });
        }

        setSupportActionBar(appToolbar);

        final BottomBar bottomBar = findViewById(R.id.bottomBar);
        bottomBar.getTabAtPosition(0).setBackgroundResource(R.drawable.ripple_effect);
        bottomBar.getTabAtPosition(1).setBackgroundResource(R.drawable.ripple_effect);
        bottomBar.getTabAtPosition(2).setBackgroundResource(R.drawable.ripple_effect);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Clearing the whole back stack first removes any article, gallery or team screen
                // before the tab's root fragment replaces the container.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                if (tabId == R.id.galveston_tab_teams) {
                    TeamListFragment fragment = new TeamListFragment();
                    animateToFragment(fragment);

                    // The toolbar is set here because the root replace adds no back stack entry;
                    // the SportsDay branch sets title and image but leaves back-button visibility
                    // as it was.
                    appToolbar.updateToolbar(fragment.getToolbarTitle(MainActivity.this), null);
                    appToolbar.showBackButton(fragment.shouldShowBackButton());
                } else if (tabId == R.id.galveston_tab_sportsday) {
                    SectionFeedFragment fragment = new SectionFeedFragment();
                    animateToFragment(fragment);

                    appToolbar.updateToolbar(fragment.getToolbarTitle(MainActivity.this), fragment.getToolbarImage(MainActivity.this));
                } else if (tabId == R.id.galveston_tab_theticket) {
                    TheTicketFragment fragment = new TheTicketFragment();
                    animateToFragment(fragment);

                    appToolbar.updateToolbar(fragment.getToolbarTitle(MainActivity.this), null);
                    appToolbar.showBackButton(fragment.shouldShowBackButton());
                }
            }
        });

        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                // Reselecting rebuilds the tab's root fragment from scratch but leaves the toolbar
                // as it is.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                if (tabId == R.id.galveston_tab_teams) {
                    animateToFragment(new TeamListFragment());
                } else if (tabId == R.id.galveston_tab_sportsday) {
                    animateToFragment(new SectionFeedFragment());
                } else if (tabId == R.id.galveston_tab_theticket) {
                    animateToFragment(new TheTicketFragment());
                }
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Reads the fragment now on top of the container after a push or pop; a fragment
                // that is not a GalvestonFragment leaves toolbar and bottom bar unchanged.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof GalvestonFragment) {
                    bottomBar.setVisibility(((GalvestonFragment) fragment).shouldShowBottomBar() ? View.VISIBLE : View.GONE);

                    final GalvestonToolbar appToolbar = findViewById(R.id.toolbar);
                    appToolbar.updateToolbar(((GalvestonFragment) fragment).getToolbarTitle(MainActivity.this), ((GalvestonFragment) fragment).getToolbarImage(MainActivity.this));
                    appToolbar.showBackButton(((GalvestonFragment) fragment).shouldShowBackButton());
                    int actionButtonId = ((GalvestonFragment) fragment).actionButtonId();

                    // Hide / show debug button
                    appToolbar.hideAllActivityButtonsExcept(actionButtonId);
                    // The debug button shows only on a root screen that asks for no activity
                    // button; for example, after opening an article the count is 1, so it is
                    // hidden.
                    boolean shouldShowDebugButton = getSupportFragmentManager().getBackStackEntryCount() == 0 && actionButtonId == GalvestonFragment.NO_ACTIVITY_BUTTON_ID;
                    appToolbar.showDebugButton(shouldShowDebugButton);
                }
            }
        });

        // Created once per activity; onStart and onStop start and stop it, so schedule fetching
        // runs only while the screen is visible.
        radioScheduleFetcher = new PeriodicScheduleFetcher();

        checkPromptForBatterySettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        radioScheduleFetcher.startFetching();
    }

    @Override
    protected void onStop() {
        super.onStop();
        radioScheduleFetcher.stopFetching();
    }

    private void checkPromptForBatterySettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A missing count reads as 0, meaning the dialog has never been shown.
        int timesOfPrompt = prefs.getInt(getString(R.string.settings_dialog_shown_key), 0);
        // Only on Android 12 (API S) and later, and only while the count is below 2: counts 0 and
        // 1 may prompt, 2 stops for good.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (timesOfPrompt < MAX_PROMPT_TIMES_OF_BATTERY_SETTINGS)) {
            if (SystemChecksKt.isBatteryOptimizationOn(getBaseContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.settings_dialog_title));
                builder.setMessage(getString(R.string.settings_dialog_body));
                builder.setNegativeButton(getString(R.string.settings_dialog_cancel), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setPositiveButton(getString(R.string.settings_dialog_adjust_settings), (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    dialog.dismiss();
                });
                builder.show();

                // The count rises when the dialog is shown, not when the user answers, so two
                // launches with optimization on use up the limit.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getString(R.string.settings_dialog_shown_key), ++timesOfPrompt);
                editor.apply();
            }
        }
    }

    private void animateToFragment(GalvestonFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs synchronously, tolerates already saved state and adds no back stack entry, so a tab
        // root can never be popped off.
        transaction.replace(R.id.fragment_container, fragment).commitNowAllowingStateLoss();
    }

    public void showArticleViewForArticle(Article article) {
        ArticleViewFragment fragment = ArticleViewFragment.newInstance(article);
        addFadeEnterExitTransitions(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added over the current fragment rather than replacing it, so the feed below stays in
        // place and back returns to it.
        transaction.add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void showArticleViewForArticleUrl(String articleUrl) {
        ArticleViewFragment fragment = ArticleViewFragment.newInstance(articleUrl);
        addFadeEnterExitTransitions(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void showGalleryFragmentForGallery(Gallery gallery) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        // The gallery screen gets only the gallery key and section slug as arguments, not the
        // gallery object.
        bundle.putString(Gallery.GALLERY_KEY_NAME, gallery.getKey());
        bundle.putString(GalleryFragment.getSECTION_SLUG_KEY(), gallery.getSectionSlug());
        fragment.setArguments(bundle);
        addFadeEnterExitTransitions(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void showTeamViewForSection(Section section) {
        TeamArticlesFeedFragment fragment = TeamArticlesFeedFragment.newInstance(section);
        addSlideEnterTransition(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void showDropsFragment() {
        DropsFragment fragment = new DropsFragment();
        addSlideEnterTransition(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void showClipsFragment() {
        ClipsFragment fragment = new ClipsFragment();
        addSlideEnterTransition(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    private void addSlideEnterTransition(Fragment fragment) {
        // Slides in from the right over 250 ms; unlike the fade variant, no exit transition is
        // set.
        Slide slideIn = new Slide(Gravity.RIGHT);
        slideIn.setDuration(SLIDE_TRANSITION_DURATION);
        fragment.setEnterTransition(slideIn);
    }

    /**
     * One Fade instance serves as both enter and exit transition for the given fragment.
     */
    public void addFadeEnterExitTransitions(Fragment fragment) {
        Fade fade = new Fade();
        fade.setDuration(FADE_TRANSITION_DURATION);
        fragment.setEnterTransition(fade);
        fragment.setExitTransition(fade);
    }

    @Override
    public void adDidFailToLoad() {
        // Both load callbacks only show a debug alert, and only when the config enables ad debug
        // info.
        if (AppConfig.INSTANCE.showDebugAdInfo()) {
            Util.showInterstitialAdDebugMessageAlert(this, interstitialAd);
        }
    }

    @Override
    public void adDidLoad() {
        if (AppConfig.INSTANCE.showDebugAdInfo()) {
            Util.showInterstitialAdDebugMessageAlert(this, interstitialAd);
        }
    }

    /**
     * Closing the interstitial needs no action here.
     */
    @Override
    public void adDidClose() {
    }

    /**
     * Exposes the layout's fullscreen video container to callers that need a host outside their
     * own view.
     */
    public FrameLayout getFullscreenVideoView() {
        return fullscreenVideoView;
    }

    @Override
    protected void handlePushMessageUrlString(String pushMessageUrlString) {
        // Null means no pending push; unlike the base class, this override never finishes the
        // activity.
        if (pushMessageUrlString == null) {
            return;
        }

        // URLs the API layer can map to a request open in-app as an article screen on top of the
        // back stack.
        if (APIManager.canConvertUrlToApiRequest(pushMessageUrlString)) {
            showArticleViewForArticleUrl(pushMessageUrlString);
        } else {
            try {
                String urlString = pushMessageUrlString;

                if (!URLUtil.isHttpUrl(urlString) && !URLUtil.isHttpsUrl(urlString)) {
                    urlString = "https:" + urlString;
                }

                Uri pushUrl = Uri.parse(urlString);

                Intent intent = new Intent(Intent.ACTION_VIEW, pushUrl);

                // CLEAR_TASK together with NEW_TASK starts the viewer in a fresh task, which is
                // required because it is started from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager packageManager = getPackageManager();
                // resolveActivity returns null when no installed app handles the URI; starting
                // anyway would throw ActivityNotFoundException.
                ComponentName componentName = intent.resolveActivity(packageManager);
                if (componentName != null) {
                    GalvestonApplication.getInstance().startActivity(intent);
                } else {
                    Log.e("No activity found! Open article link disabled.");
                }
            } catch (Exception e) {
                // Any failure while parsing the URI or starting the viewer is only logged, and the
                // screen stays as it is.
                Log.e("Parse URL failed.", e);
            }
        }
    }
}
