/*
 * Shows one team's article feed, reusing the section feed's lifecycle but swapping in a team
 * adapter without a listen-live handler. It also logs analytics keyed by the team's slug. The
 * Section is handed over in newInstance; when the fragment is recreated only its slug survives in
 * the arguments, so onCreate looks the section up in the database. Before the base setup runs,
 * onActivityCreated wires the toolbar's favorite button to toggle the team's favorite status and
 * starts loading the team logo, which refreshes the toolbar when it arrives.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.GalvestonToolbar;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.feeds.TeamSectionFeedAdapterProvider;
import com.galmetor.sportsdaytalk.feeds.adapters.LiveShowViewAdapter;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.teams.TeamFavoriteHelper;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.logging.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/*
 * Represents a team article feed (from a specified section slug)
 */
public class TeamArticlesFeedFragment extends SectionFeedFragment {

    private Section teamSection;
    private Button favoriteButton;
    /**
     * Kept in a field because Picasso holds its targets only weakly, and an unreferenced target
     * could be collected before the logo arrives.
     */
    private Target imageLoadingTarget;
    /**
     * Stays null until the logo loads, so getToolbarImage returns null until then.
     */
    private Drawable teamLogoDrawable;
    private TeamFavoriteHelper teamFavoriteHelper;
    /**
     * Separate from the base class's private field of the same name; this one is always built and
     * is passed to the team adapter.
     */
    private DFPAd.DFPAdDebugListener dfpAdDebugListener;

    /*
     * Initializes an instance of a TeamArticlesFeedFragment for the Section that is passed.
    */
    public static TeamArticlesFeedFragment newInstance(Section section) {
        // section must not be null, since its slug is read at once below.
        TeamArticlesFeedFragment fragment = new TeamArticlesFeedFragment();

        fragment.teamSection = section;

        // The slug in the arguments is what survives recreation; teamSection itself does not.
        fragment.setArguments(SectionFeedFragment.bundleWithSectionSlug(section.getSlug()));

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate, which calls logOpen, and the override here reads
        // teamSection.
        if (teamSection == null) {
            teamSection = DatabaseHelper.getSectionForSlug(getSectionSlug());
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only development builds stop here when the section is missing.
        if (BuildConfig.isDevelopment && teamSection == null) {
            throw new RuntimeException("Section required for TeamArticlesFeedFragment.");
        }

        dfpAdDebugListener = buildAdDebugListener();

        teamFavoriteHelper = TeamFavoriteHelper.INSTANCE;

        // The button belongs to the activity's toolbar, not to this fragment's view.
        favoriteButton = getActivity().findViewById(R.id.galveston_toolbar_favorite_button);

        favoriteButton.setBackgroundResource(R.drawable.ripple_effect);

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (teamFavoriteHelper.teamIsFavoriteFromSlug(teamSection.getSlug())) {

                    teamFavoriteHelper.removeFavoriteTeamFromSectionSlug(teamSection.getSlug());

                    AnalyticsEvent.TeamFeed().unfavourite(teamSection.getSlug()).log();
                } else {
                    teamFavoriteHelper.addFavoriteTeamFromSectionSlug(teamSection.getSlug());

                    AnalyticsEvent.TeamFeed().favourite(teamSection.getSlug()).log();
                }

                // Refreshes the icon and description to match the status just changed.
                updateFavoriteButton();
            }
        });

        updateFavoriteButton();

        favoriteButton.setVisibility(Button.VISIBLE);

        imageLoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The load may finish after the fragment is detached, when getResources and
                // getActivity no longer work.
                if (isAdded()) {
                    teamLogoDrawable = new BitmapDrawable(getResources(), bitmap);

                    updateToolbar();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // We will leave this as the default
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
                // Will just use the default if there is an error. As above, only while attached.
                if (isAdded()) {
                    updateToolbar();
                }
            }
        };

        // The logo is requested at 100 by 100 pixels and delivered to the held target.
        Picasso.get()
                .load(teamSection.getLogoUrl())
                .resize(100, 100)
                .into(imageLoadingTarget);

        // Called last so that teamSection and dfpAdDebugListener are ready when the base class
        // calls the overridden buildFeedAdapter.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public Drawable getToolbarImage(Context context) {
        return teamLogoDrawable;
    }

    @Override
    public String getToolbarTitle(Context context) {
        return teamSection.getName();
    }

    @Override
    public int actionButtonId() {
        return R.id.galveston_toolbar_favorite_button;
    }

    private DFPAd.DFPAdDebugListener buildAdDebugListener() {
        return new DFPAd.DFPAdDebugListener() {
            @Override
            public void showAdDebugInfo(DFPAd ad) {
                Util.showAdDebugMessageAlert(getActivity(), ad);
            }
        };
    }

    @Override
    protected RecyclerViewFeedAdapter buildFeedAdapter() {
        return TeamSectionFeedAdapterProvider.newTeamSectionFeedAdapter(teamSection, dfpAdDebugListener);
    }

    @Override
    protected LiveShowViewAdapter.ListenLiveButtonTappedListener buildListenLiveButtonTappedListener() {
        // No listen live button present for TeamArticlesFeedFragment
        return null;
    }

    /**
     * Sets the end-side drawable and the content description from the stored favorite status.
     */
    private void updateFavoriteButton() {
        if (teamFavoriteHelper.teamIsFavoriteFromSlug(teamSection.getSlug())) {
            favoriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.btn_favorite_filled_blue, 0);
            favoriteButton.setContentDescription(getString(R.string.alt_favorite_checked));
        } else {
            favoriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.btn_favorite_blue, 0);
            favoriteButton.setContentDescription(getString(R.string.alt_favorite_unchecked));
        }
    }

    /**
     * Pushes the team name with the current logo; after a failed load that is whatever drawable is
     * held, null if none ever arrived.
     */
    private void updateToolbar() {
        GalvestonToolbar toolbar = getActivity().findViewById(R.id.toolbar);

        toolbar.updateToolbar(teamSection.getName(), teamLogoDrawable);
    }

    @Override
    protected void logOpen() {
        AnalyticsEvent.TeamFeed().openTeamFeed(teamSection.getSlug()).log();
    }

    @Override
    protected void logScrollPosition() {
        // Reports the maxStoryIndex tracked by the base class's scroll listener, together with the
        // team slug.
        AnalyticsEvent.TeamFeed().scrollTeamFeed(teamSection.getSlug(), maxStoryIndex).log();
    }
}
