/*
 * Lists team sections under four headed groups in one RecyclerView: favorites, then pro, college
 * and other teams. updateViewWithData reads every Section from the default Realm through
 * getTeamSections. It sorts each section into a group by matching its slug against comma-separated
 * slug lists from AppConfig, and orders each group by where its slug sits in that list.
 * TeamListAdapter flattens the favorites, the headers and the three groups into one run of
 * positions, and getItemViewType and onBindViewHolder derive the same header offsets. The list
 * reloads in onStart and whenever the back stack returns to this fragment, and the adapter is
 * replaced only when the loaded data differ from what it last showed.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.config.ThemeHelper;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.teams.TeamFavoriteHelper;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamListFragment extends GalvestonFragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private TeamListBackStackListener teamListBackStackListener;

    private TeamSectionsBundle teamsSections;
    private List<Section> favoriteTeamsSections;

    /**
     * Each config value is a comma-separated slug list; spaces are stripped before splitting, so
     * "a, b" yields ["a","b"]. The array order also fixes the display order within each group,
     * through the comparators in getTeamSections.
     */
    private String[] proTeamSlugs = AppConfig.INSTANCE.getSectionSlugsToParseAsProTeams().replace(" ", "").split(",");
    private String[] collegeTeamSlugs = AppConfig.INSTANCE.getSectionSlugsToParseAsCollegeTeams().replace(" ", "").split(",");
    private String[] otherTeamSlugs = AppConfig.INSTANCE.getSectionSlugsToParseAsOtherTeams().replace(" ", "").split(",");

    /**
     * Held so onStop can dismiss a still-visible error message; each displayErrorSnackBar call
     * replaces it.
     */
    private Snackbar showErrorSnackbar;

    /**
     * The overrides below set this screen's chrome: a string title, no toolbar image, no back
     * button, the bottom bar shown and no action button.
     */
    @Override
    public String getToolbarTitle(Context context) {
        return context.getResources().getString(R.string.galveston_teams_title);
    }

    @Override
    public Drawable getToolbarImage(Context context) {
        return null;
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
    public int actionButtonId() {
        return NO_ACTIVITY_BUTTON_ID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged in onCreate, so once per fragment instance rather than each time the view is
        // recreated or the fragment restarts.
        AnalyticsEvent.TeamFeed().open().log();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View fragmentView = inflater.inflate(R.layout.fragment_teams, container, false);

        // These start empty, and the adapter unset, so the first updateViewWithData always gives
        // this new list an adapter.
        teamsSections = new TeamSectionsBundle();
        favoriteTeamsSections = new ArrayList<>();
        adapter = null;

        recyclerView = fragmentView.findViewById(R.id.teams_recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Created with the view but registered only between onStart and onStop.
        teamListBackStackListener = new TeamListBackStackListener();

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removed again in onStop, so back stack changes refresh the list only while the fragment
        // is started.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(teamListBackStackListener);

        // Runs on every start, so coming back to this screen reloads teams and favorites from
        // storage.
        updateViewWithData();
    }

    @Override
    public void onStop() {
        super.onStop();

        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(teamListBackStackListener);

        // Dismissing and clearing the reference keeps an error message from outliving the visible
        // screen.
        if (showErrorSnackbar != null) {
            showErrorSnackbar.dismiss();
            showErrorSnackbar = null;
        }
    }

    /**
     * Loads fresh data and decides whether to swap adapters. With no team sections at all, it
     * shows the error message. In that case it sets an adapter only if none exists yet, so the
     * favorites header still appears; otherwise it keeps the adapter already showing. With teams
     * present, it swaps in a new adapter only when the groups or the favorites differ from the
     * stored copies.
     */
    private void updateViewWithData() {
        TeamSectionsBundle teamSections = getTeamSections();
        List<Section> favoriteTeamSections = TeamFavoriteHelper.INSTANCE.getFavoriteTeamSections();

        if (teamSections.isEmpty()) {
            displayErrorSnackBar();
            if (adapter == null) { // Set an adapter even without teams so the favorites section is still shown
                adapter = new TeamListAdapter(teamSections, favoriteTeamSections);
                recyclerView.setAdapter(adapter);
            }
        } else if (!teamSections.equals(teamsSections) || !favoriteTeamsSections.equals(favoriteTeamSections)) { // if results are different, set a new adapter with the new data
            // Reached when the comparison above, done through TeamSectionsBundle.equals and
            // List.equals, finds a difference; both compare element by element. On the first load
            // the stored bundle's lists are still null, and a list never equals null, so the new
            // data always win.
            this.teamsSections = teamSections;
            this.favoriteTeamsSections = favoriteTeamSections;
            adapter = new TeamListAdapter(teamsSections, favoriteTeamsSections);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Builds the three groups. Groups are checked in the order pro, college, other, and a section
     * joins only the first group whose slug list contains its slug. Sections with a null slug, or
     * a slug in no list, are left out.
     */
    private TeamSectionsBundle getTeamSections() {
        List<Section> proTeams = new ArrayList<>();
        List<Section> collegeTeams = new ArrayList<>();
        List<Section> otherTeams = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the results into plain objects, which lets the Realm be closed on
        // the next line while the sections are still used afterwards.
        List<Section> allSections = realm.copyFromRealm(realm.where(Section.class).findAll());
        realm.close();

        for (Section section : allSections) {
            String slug = section.getSlug();

            if (slug == null) {
                continue;
            }

            if (proTeamSlugsContainsSlug(slug)) {
                proTeams.add(section);
                continue;
            }

            if (collegeTeamSlugsContainsSlug(slug)) {
                collegeTeams.add(section);
                continue;
            }

            if (otherTeamSlugsContainsSlug(slug)) {
                otherTeams.add(section);
            }
        }

        // Sorting by slug index follows config order: with pro slugs ["b","a"], sections a and b
        // get indices 1 and 0, so b sorts first. Every section here passed the contains check, so
        // indexOf never returns -1 and the difference stays within the array length.
        Collections.sort(proTeams, new Comparator<Section>() {
            @Override
            public int compare(Section section1, Section section2) {
                List proTeamSlugsList = Arrays.asList(proTeamSlugs);
                return proTeamSlugsList.indexOf(section1.getSlug()) - proTeamSlugsList.indexOf(section2.getSlug());
            }
        });

        Collections.sort(collegeTeams, new Comparator<Section>() {
            @Override
            public int compare(Section section1, Section section2) {
                List collegeTeamSlugsList = Arrays.asList(collegeTeamSlugs);
                return collegeTeamSlugsList.indexOf(section1.getSlug()) - collegeTeamSlugsList.indexOf(section2.getSlug());
            }
        });

        Collections.sort(otherTeams, new Comparator<Section>() {
            @Override
            public int compare(Section section1, Section section2) {
                List otherTeamsSlugsList = Arrays.asList(otherTeamSlugs);
                return otherTeamsSlugsList.indexOf(section1.getSlug()) - otherTeamsSlugsList.indexOf(section2.getSlug());
            }
        });

        TeamSectionsBundle teamSections = new TeamSectionsBundle();
        teamSections.proTeams = proTeams;
        teamSections.collegeTeams = collegeTeams;
        teamSections.otherTeams = otherTeams;

        return teamSections;
    }

    /**
     * Each of these checks wraps the slug array in a list view and scans it linearly.
     */
    private boolean proTeamSlugsContainsSlug(String slug) {
        return Arrays.asList(proTeamSlugs).contains(slug);
    }

    private boolean collegeTeamSlugsContainsSlug(String slug) {
        return Arrays.asList(collegeTeamSlugs).contains(slug);
    }

    private boolean otherTeamSlugsContainsSlug(String slug) {
        return Arrays.asList(otherTeamSlugs).contains(slug);
    }

    /**
     * Uses getView() as the Snackbar's anchor, so it must run while the fragment has a view.
     */
    private void displayErrorSnackBar() {
        String errorMessage = getActivity().getString(R.string.galveston_teams_error_getting_teams);
        showErrorSnackbar = Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_SHORT);
        ThemeHelper.themeSnackbar(getActivity(), showErrorSnackbar);
        showErrorSnackbar.show();
    }

    /**
     * Casts the host activity to MainActivity, so team clicks need this fragment to be hosted by
     * one.
     */
    private void navigateToTeamFragmentForSection(Section section) {
        ((MainActivity) getActivity()).showTeamViewForSection(section);
    }

    /**
     * Holds the three groups in display order and lets the adapter index them as one sequence. The
     * fields stay null until assigned, as in the empty bundle made by onCreateView; isEmpty, size
     * and get need all three set.
     */
    private class TeamSectionsBundle {
        List<Section> proTeams;
        List<Section> collegeTeams;
        List<Section> otherTeams;

        public boolean isEmpty() {
            return proTeams.isEmpty() && collegeTeams.isEmpty() && otherTeams.isEmpty();
        }

        /**
         * Takes a TeamSectionsBundle parameter, so it overloads rather than overrides
         * Object.equals. updateViewWithData passes an argument declared as this type, which
         * selects this method.
         */
        public boolean equals(TeamSectionsBundle otherTeamSectionsBundle) {
            return proTeams.equals(otherTeamSectionsBundle.proTeams) && collegeTeams.equals(otherTeamSectionsBundle.collegeTeams) && otherTeams.equals(otherTeamSectionsBundle.otherTeams);
        }

        public int size() {
            return proTeams.size() + collegeTeams.size() + otherTeams.size();
        }

        /**
         * Maps a flat index across pro, college and other, in that order. With sizes 2, 3 and 1,
         * position 4 gives collegeTeams.get(2), position 5 gives otherTeams.get(0), and position 6
         * or more gives null.
         */
        public Section get(int position) {
            if (position < proTeams.size()) {
                return proTeams.get(position);
            } else if (position < proTeams.size() + collegeTeams.size()) {
                return collegeTeams.get(position - proTeams.size());
            } else if (position < proTeams.size() + collegeTeams.size() + otherTeams.size()) {
                return otherTeams.get(position - (proTeams.size() + collegeTeams.size()));
            } else {
                return null;
            }
        }
    }

    /**
     * Flattens the list as: the favorites header, then either one placeholder or the favorites,
     * then a header before each of pro, college and other, followed by that group's teams. The
     * pro, college and other headers appear even when their group is empty.
     */
    private final class TeamListAdapter extends RecyclerView.Adapter<TeamListAdapter.TeamListStaticItemViewHolder> {

        /**
         * View types returned by getItemViewType; the two team types share one layout and holder
         * class.
         */
        private static final int TEAMS_SECTION_HEADER = 0;
        private static final int TEAMS_FAVORITES_PLACEHOLDER = 1;
        private static final int TEAMS_TEAM = 2;
        private static final int TEAMS_FAVORITE_TEAM = 3;

        private TeamSectionsBundle teamSections;
        private List<Section> favoriteTeamsSections;

        public TeamListAdapter(TeamSectionsBundle teamSections, List<Section> favoriteTeamsSections) {
            this.teamSections = teamSections;
            this.favoriteTeamsSections = favoriteTeamsSections;
        }

        /**
         * Rows in the favorites block, which always has at least two: a header plus a placeholder
         * when empty, or a header plus one row per favorite.
         */
        public int getFavoritesItemCount() {
            if (favoriteTeamsSections.isEmpty()) {
                return 2; // Favorites header cell and placeholder cell
            } else {
                return 1 + favoriteTeamsSections.size(); // Favorites header cell and cells for all favorites
            }
        }

        @Override
        public TeamListStaticItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            if (viewType == TEAMS_SECTION_HEADER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teams_header_layout, parent, false);
                return new TeamListHeaderItemViewHolder(view);
            } else if (viewType == TEAMS_FAVORITES_PLACEHOLDER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teams_favorite_placeholder_cell_layout, parent, false);
                return new TeamListStaticItemViewHolder(view);
            } else if (viewType == TEAMS_TEAM || viewType == TEAMS_FAVORITE_TEAM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teams_team_item_layout, parent, false);
                return new TeamListTeamItemViewHolder(view);
            }

            // Only reached for a type that getItemViewType never returns.
            return null;
        }

        @Override
        public void onBindViewHolder(TeamListStaticItemViewHolder holder, int position) {
            // Points to the first item of each section
            int favoriteTeamsHeaderPosition = 0;
            // These offsets must match getItemViewType. Example: no favorites, 2 pro, 1 college
            // and 1 other give a favorites count of 2, headers at 2, 5 and 7, and 9 rows in total.
            int proTeamsHeaderPosition = favoriteTeamsHeaderPosition + getFavoritesItemCount();
            int collegeTeamsHeaderPosition = proTeamsHeaderPosition + teamSections.proTeams.size() + 1;
            int otherTeamsHeaderPosition = collegeTeamsHeaderPosition + teamSections.collegeTeams.size() + 1;

            if (position >= favoriteTeamsHeaderPosition && position < proTeamsHeaderPosition) { // Fill in "FAVORITE TEAMS" items
                if (position == favoriteTeamsHeaderPosition) {
                    ((TeamListHeaderItemViewHolder)holder).setTitleText(getString(R.string.galveston_teams_favorite_teams));
                } else if (favoriteTeamsSections.isEmpty() && position == 1) { // Placeholder cell shown when there are no favorites; nothing to bind
                    
                } else {
                    // Position 1 holds the first favorite, hence position - 1.
                    bindTeamItemViewToSection((TeamListTeamItemViewHolder)holder, favoriteTeamsSections.get(position - 1));
                }
            } else if (position >= proTeamsHeaderPosition && position < collegeTeamsHeaderPosition) { // Fill in "PRO TEAMS" items
                if (position == proTeamsHeaderPosition) {
                    ((TeamListHeaderItemViewHolder)holder).setTitleText(getString(R.string.galveston_teams_pro_teams));
                } else {
                    // Subtracting the favorites block and the one header before the pro rows gives
                    // the flat bundle index; position 3 in the example above gives get(0).
                    bindTeamItemViewToSection((TeamListTeamItemViewHolder)holder, teamSections.get(position - getFavoritesItemCount() - 1));
                }
            } else if (position >= collegeTeamsHeaderPosition && position < otherTeamsHeaderPosition) { // Fill in "COLLEGE TEAMS" items
                if (position == collegeTeamsHeaderPosition) {
                    ((TeamListHeaderItemViewHolder)holder).setTitleText(getString(R.string.galveston_teams_college_teams));
                } else {
                    // Two headers now precede, pro and college; position 6 gives get(2), the first
                    // college team after two pro teams.
                    bindTeamItemViewToSection((TeamListTeamItemViewHolder)holder, teamSections.get(position - getFavoritesItemCount() - 2));
                }
            } else if (position >= otherTeamsHeaderPosition) { // Fill in "OTHER TEAMS" items
                if (position == otherTeamsHeaderPosition) {
                    ((TeamListHeaderItemViewHolder)holder).setTitleText(getString(R.string.galveston_teams_other_teams));
                } else {
                    // Three headers precede; position 8 gives get(3), the first other team.
                    bindTeamItemViewToSection((TeamListTeamItemViewHolder)holder, teamSections.get(position - getFavoritesItemCount() - 3));
                }
            }
        }

        /**
         * A new click listener is set on every bind and replaces the one left from the recycled
         * view's previous team, so each row opens the section it currently shows.
         */
        private void bindTeamItemViewToSection(TeamListTeamItemViewHolder teamCellItemView, final Section section) {
            teamCellItemView.updateWithSection(section);

            // Implement item click
            teamCellItemView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToTeamFragmentForSection(section);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Must be one past the last position onBindViewHolder handles; in the example above, 2
            // + 4 + 3 = 9.
            int count = 0;

            count += getFavoritesItemCount(); // Favorites header and items
            count += teamSections.size();
            count += 3; // Pro Teams, College Teams, and Other Teams headers

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Points to the first item of each section
            int favoriteTeamsHeaderPosition = 0;
            // Same offsets as in onBindViewHolder; the casts there rely on headers landing at
            // exactly these positions.
            int proTeamsHeaderPosition = favoriteTeamsHeaderPosition + getFavoritesItemCount();
            int collegeTeamsHeaderPosition = proTeamsHeaderPosition + teamSections.proTeams.size() + 1;
            int otherTeamsHeaderPosition = collegeTeamsHeaderPosition + teamSections.collegeTeams.size() + 1;

            // FAVORITE TEAMS headers and items
            if (position == favoriteTeamsHeaderPosition) {
                return TEAMS_SECTION_HEADER;
            } else if (position < proTeamsHeaderPosition) {
                // Every position between the favorites header and the pro header belongs to the
                // favorites block: one placeholder when empty, otherwise favorite rows.
                if (favoriteTeamsSections.isEmpty()) {
                    return TEAMS_FAVORITES_PLACEHOLDER;
                } else {
                    return TEAMS_FAVORITE_TEAM;
                }
            }

            // Remaining section headers and team items
            if (position == proTeamsHeaderPosition) {
                return TEAMS_SECTION_HEADER;
            } else if (position == collegeTeamsHeaderPosition) {
                return TEAMS_SECTION_HEADER;
            } else if (position == otherTeamsHeaderPosition) {
                return TEAMS_SECTION_HEADER;
            } else {
                return TEAMS_TEAM;
            }
        }

        /**
         * Binds only the header title; onBindViewHolder casts to this type at header positions.
         */
        private class TeamListHeaderItemViewHolder extends TeamListStaticItemViewHolder {
            private TextView titleTextView;

            public TeamListHeaderItemViewHolder(View itemView) {
                super(itemView);

                titleTextView = itemView.findViewById(R.id.fragment_teams_section_header_text_view);
            }

            public void setTitleText(String title) {
                titleTextView.setText(title);
            }
        }

        /**
         * Base holder type the adapter is declared with, used directly for the placeholder row,
         * which has nothing to bind.
         */
        public class TeamListStaticItemViewHolder extends RecyclerView.ViewHolder {
            public TeamListStaticItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class TeamListTeamItemViewHolder extends TeamListStaticItemViewHolder {

            private TextView teamNameTopTextView;
            private TextView teamNameBottomTextView;
            private ImageView logoImageView;

            public TeamListTeamItemViewHolder(View itemView) {
                super(itemView);

                logoImageView = itemView.findViewById(R.id.fragment_teams_team_logo_image_view);
                teamNameTopTextView = itemView.findViewById(R.id.fragment_teams_team_name_top_text_view);
                teamNameBottomTextView = itemView.findViewById(R.id.fragment_teams_team_name_bottom_text_view);

                // Set once per created holder rather than per bind, since the holder keeps the
                // same view across binds.
                teamNameBottomTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());
            }

            /**
             * Both visibility branches set state explicitly, so a recycled row never keeps the
             * city row or logo of a team it showed before. getCity must not return null, since
             * isEmpty is called on it.
             */
            public void updateWithSection(Section section) {
                String teamCity = section.getCity();
                String teamName = section.getName();

                // teamNameTopTextView
                if (teamCity.isEmpty()) { // Empty cities do not show a top row with a city name
                    teamNameTopTextView.setVisibility(View.GONE);
                } else {
                    teamNameTopTextView.setVisibility(View.VISIBLE);
                    teamNameTopTextView.setText(teamCity);
                }

                // teamNameBottomTextView
                teamNameBottomTextView.setText(teamName);

                // logoImageView
                if (section.getLogoUrl() != null) { // Hide the logo when the team has no logo URL
                    logoImageView.setVisibility(View.VISIBLE);
                    // Picasso loads asynchronously; fit and centerCrop scale the image to the
                    // ImageView's measured size.
                    Picasso.get()
                            .load(section.getLogoUrl())
                            .fit()
                            .centerCrop()
                            .into(logoImageView);
                } else {
                    // INVISIBLE keeps the logo's space in the layout, whereas the empty city row
                    // uses GONE and takes no space.
                    logoImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Refreshes the list when a back stack change leaves a TeamListFragment in the fragment
     * container, such as popping back to this screen.
     */
    private class TeamListBackStackListener implements FragmentManager.OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {
            // Once the fragment is detached, getActivity() would be null, so changes are ignored
            // then.
            if (!isAdded()) {
                return;
            }

            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            boolean popped = fragment instanceof TeamListFragment;

            if (popped) {
                updateViewWithData();
            }
        }
    }
}
