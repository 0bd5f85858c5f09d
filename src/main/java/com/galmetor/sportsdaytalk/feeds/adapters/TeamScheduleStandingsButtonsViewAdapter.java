/*
 * Provides the schedule and standings button row shown in a team's feed. The adapter is tied to
 * one team Section at construction. Content is only used to recognise the row through the
 * TeamScheduleStandingsButtonsTransformer.TEAM_STANDINGS_SCHEDULE_ID marker, and every bind
 * installs two click handlers that read the section. Each handler takes its URL from a JSON
 * override in AppConfig keyed by the section slug or, if there is none, from a format string
 * resource. It then logs an analytics event and opens the URL with an ACTION_VIEW intent if some
 * activity can handle it.
 */
package com.galmetor.sportsdaytalk.feeds.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.feeds.transformers.TeamScheduleStandingsButtonsTransformer;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.views.TeamScheduleStandingsButtonsView;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamScheduleStandingsButtonsViewAdapter extends RecyclerViewFeedViewAdapter {

    public static class TeamScheduleStandingsButtonsViewHolder extends RecyclerView.ViewHolder {

        public TeamScheduleStandingsButtonsView teamScheduleStandingsButtonsView;

        public TeamScheduleStandingsButtonsViewHolder(TeamScheduleStandingsButtonsView teamScheduleStandingsButtonsView) {
            super(teamScheduleStandingsButtonsView);
            this.teamScheduleStandingsButtonsView = teamScheduleStandingsButtonsView;
        }
    }

    /**
     * Shared by both button handlers, so every row this adapter binds links to this section,
     * whatever the bound content.
     */
    private Section teamSection;

    public TeamScheduleStandingsButtonsViewAdapter(Section section) {
        super();
        this.teamSection = section;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TeamScheduleStandingsButtonsView teamScheduleStandingsButtonsView = (TeamScheduleStandingsButtonsView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_schedule_standings, parent, false);
        return new TeamScheduleStandingsButtonsViewHolder(teamScheduleStandingsButtonsView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object content) {
        // content is ignored, and the cast needs the holder's itemView to be a
        // TeamScheduleStandingsButtonsView.
        TeamScheduleStandingsButtonsView buttonsView = (TeamScheduleStandingsButtonsView)viewHolder.itemView;
        buttonsView.setScheduleButtonOnClickListener((view) -> {
            JSONObject teamsScheduleOverride = AppConfig.INSTANCE.getTeamsScheduleOverride();
            String scheduleUrl = "";
            // Example: if the override object maps the section's slug "team-a" to a value, that
            // value's toString becomes the URL and the resource format is not used.
            boolean overrideFound = teamsScheduleOverride.has(teamSection.getSlug());
            if (overrideFound) {
                try {
                    scheduleUrl = teamsScheduleOverride.get(teamSection.getSlug()).toString();
                } catch (JSONException e) {
                    Log.e("Error getting schedule override: " + e.getMessage());
                }
            } else {
                String pathFormat = view.getResources().getString(R.string.galveston_teams_schedule_url);
                // The format is filled with the section's sport first and its id second, so the
                // resource must take its arguments in that order.
                scheduleUrl = String.format(pathFormat, teamSection.getStatscomSport(), teamSection.getStatscomId());
            }
            AnalyticsEvent.TeamFeed().schedule(teamSection.getSlug()).log();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduleUrl));

            // Verify that this intent will resolve to an activity
            Context context = view.getContext();
            // resolveActivity returns null when no installed activity handles the intent. Checking
            // first avoids the ActivityNotFoundException that startActivity would throw.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Log.e("No activity found! Feature disabled.");
            }
        });

        buttonsView.setStandingsButtonOnClickListener((view) -> {
            JSONObject teamStandingsOverride = AppConfig.INSTANCE.getTeamStandingsOverride();
            String standingsUrl = "";
            boolean overrideFound = teamStandingsOverride.has(teamSection.getSlug());
            if (overrideFound) {
                try {
                    standingsUrl = teamStandingsOverride.get(teamSection.getSlug()).toString();
                } catch (JSONException e) {
                    Log.e("Error getting standings override: " + e.getMessage());
                }
            } else {
                String pathFormat = view.getResources().getString(R.string.galveston_teams_standings_url);
                // Unlike the schedule URL, the standings URL takes only the sport argument.
                standingsUrl = String.format(pathFormat, teamSection.getStatscomSport());
            }
            AnalyticsEvent.TeamFeed().standings(teamSection.getSlug()).log();

            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(standingsUrl));

            // Verify that this intent will resolve to an activity
            Context context = view.getContext();
            if (linkIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(linkIntent);
            } else {
                Log.e("No activity found! Feature disabled.");
            }
        });
    }

    @Override
    public boolean acceptsContent(Object content) {
        // Matches by equals against the marker, so content must be non-null or a
        // NullPointerException is thrown.
        return content.equals(TeamScheduleStandingsButtonsTransformer.TEAM_STANDINGS_SCHEDULE_ID);
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == R.layout.cell_schedule_standings;
    }

    @Override
    public int getItemViewType(Object content) {
        return R.layout.cell_schedule_standings;
    }
}
