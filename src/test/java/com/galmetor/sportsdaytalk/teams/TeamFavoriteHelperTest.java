/*
 * Checks that favourite teams follow adds and removals and that each favourite slug is subscribed
 * as a push topic of the same name. The test first removes any favourites still stored, then
 * stores sections for three teams in Realm. It adds three favourites, one of which ("smu") has no
 * stored section, and checks the slugs, the favourite test, the topics and the listed sections. It
 * then removes them one by one and checks that each removal unsubscribes only that slug.
 */
package com.galmetor.sportsdaytalk.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmetor.sportsdaytalk.models.Section;
import com.google.firebase.messaging.FirebaseMessaging;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TeamFavoriteHelperTest {
    private static final TeamFavoriteHelper FAVORITES = TeamFavoriteHelper.INSTANCE;

    @Test
    public void favouritesFollowAddsAndRemovalsWithTheirPushTopics() {
        // Starts from no favourites, since the favourites outlive a single run of the helper.
        for (String slug : FAVORITES.getFavoriteTeamSectionSlugs()) {
            FAVORITES.removeFavoriteTeamFromSectionSlug(slug);
        }
        assertTrue(FAVORITES.getFavoriteTeamSections().isEmpty());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Each section's slug is also its one tag path's last part; "rangers" is stored but never
        // made a favourite.
        for (String slug : List.of("cowboys", "rangers", "stars")) {
            realm.copyToRealmOrUpdate(new Section(slug, List.of("/sports/" + slug), slug));
        }
        realm.commitTransaction();
        realm.close();

        FAVORITES.addFavoriteTeamFromSectionSlug("cowboys");
        FAVORITES.addFavoriteTeamFromSectionSlug("stars");
        // "smu" has no stored section, yet it is still kept as a favourite slug and as a topic.
        FAVORITES.addFavoriteTeamFromSectionSlug("smu");
        assertEquals(Set.of("cowboys", "stars", "smu"), FAVORITES.getFavoriteTeamSectionSlugs());
        assertTrue(FAVORITES.teamIsFavoriteFromSlug("stars"));
        assertFalse(FAVORITES.teamIsFavoriteFromSlug("rangers"));
        // containsAll, because other topics may also be subscribed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Set.of("cowboys", "stars", "smu")));
        // Only teams with a stored section are listed.
        Set<String> listed = new HashSet<>();
        for (Section section : FAVORITES.getFavoriteTeamSections()) {
            listed.add(section.getSlug());
        }
        // "smu" is missing here because no section is stored for it.
        assertEquals(Set.of("cowboys", "stars"), listed);

        // Removal unsubscribes that team only.
        FAVORITES.removeFavoriteTeamFromSectionSlug("stars");
        assertEquals(Set.of("cowboys", "smu"), FAVORITES.getFavoriteTeamSectionSlugs());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("stars"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Set.of("cowboys", "smu")));

        FAVORITES.removeFavoriteTeamFromSectionSlug("cowboys");
        FAVORITES.removeFavoriteTeamFromSectionSlug("smu");
        assertTrue(FAVORITES.getFavoriteTeamSectionSlugs().isEmpty());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("cowboys"));
    }
}
