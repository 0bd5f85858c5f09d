/*
 * Tests the photo gallery screen: opening the newest gallery from the end of the home feed, its
 * photo and ad rows, zooming and sharing a photo, and two edge cases, a gallery absent from
 * storage and a photo that cannot load. Sharing goes through TicketMediaSharer, and
 * FeedScreens.sharedIntent reads the resulting intent so tests can check its type, text and
 * attached file.
 */
package com.galmetor.sportsdaytalk.fragments;

import static com.galmetor.sportsdaytalk.testing.FeedScreens.positionsOf;
import static com.galmetor.sportsdaytalk.testing.FeedScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.models.Image;
import com.galmetor.sportsdaytalk.sharing.TicketMediaSharer;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.FeedScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    private static final String HEADLINE = "Photos: Cowboys fans pack the draft party in Frisco";

    /**
     * Stays null in the test that only uses a bare Activity, so teardown skips it there.
     */
    private Activity main;

    @After
    public void end() {
        if (main != null) {
            FeedScreens.end(main);
        }
    }

    @Test
    public void galleryCellShowsEveryPhotoWithAdRowsAndAPhotoOpensZoomThatShares() throws Exception {
        main = FeedScreens.startHome();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        // The gallery cell sits further down the feed, so the test scrolls to the end and waits up
        // to 10 seconds for one to appear.
        FeedScreens.scrollToEnd(feed);
        assertTrue(AppRunner.runUntil(() -> !positionsOf(feed, R.layout.cell_gallery).isEmpty(), 10000));
        show(feed, positionsOf(feed, R.layout.cell_gallery).get(0)).performClick();
        AppRunner.runUntil(() -> false, 500);

        // The newest gallery holds four photos: the first, an ad row, then the other three.
        RecyclerView photos = main.findViewById(R.id.gallery_recycler_view);
        // Four photos plus one ad row at position 1 make five rows: the first photo at 0, the
        // other three at 2 to 4.
        assertEquals(List.of(0, 2, 3, 4), positionsOf(photos, R.layout.cell_gallery_scrolling_item));
        assertEquals(List.of(1), positionsOf(photos, R.layout.cell_dfp_ad_layout));
        List<String> captions = new ArrayList<>();
        for (int position : List.of(0, 2, 3, 4)) {
            captions.addAll(AppRunner.textsOnScreen(show(photos, position)));
        }
        // Each photo row gives a numbered caption built from the headline, then its credit, in
        // photo order.
        assertEquals(List.of(
                "Photo 1 of 4. " + HEADLINE, "Cole Martin/Staff Photographer",
                "Photo 2 of 4. " + HEADLINE, "Cole Martin/Staff Photographer",
                "Photo 3 of 4. " + HEADLINE, "Cole Martin/Staff Photographer",
                "Photo 4 of 4. " + HEADLINE, "Cole Martin/Staff Photographer"), captions);

        show(photos, 0).performClick();
        // Waits first for the zoom view to exist, then for its image to load, since sharing a
        // photo takes its bitmap.
        assertTrue(AppRunner.runUntil(() -> main.findViewById(R.id.zoom_image_view) != null, 2000));
        ImageView zoom = main.findViewById(R.id.zoom_image_view);
        assertTrue(AppRunner.runUntil(() -> zoom.getDrawable() != null, 5000));

        // Write permission is granted before sharing because the photo goes out as a .jpg file.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.galveston_toolbar_share_button).performClick();
        Intent shared = FeedScreens.sharedIntent(main);
        assertEquals("image/jpeg", shared.getType());
        // The text joins the headline and the photo's short link, and the stream extra points at a
        // .jpg file.
        assertEquals(HEADLINE + " (Photo: http://localhost:8080/s/sd15)", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".jpg"));
        // The event must carry the gallery id together with its section, here home.
        assertTrue(FeedScreens.eventLogged("GalleryView_ShareFromGallery {", "id=sd15-home"));

        // Back on the gallery, the toolbar's share is the gallery's own again, with no photo.
        main.findViewById(R.id.toolbar_back_button).performClick();
        AppRunner.runUntil(() -> false, 500);
        // After going back, the share type is text/plain again, so no image is attached any more.
        main.findViewById(R.id.galveston_toolbar_share_button).performClick();
        assertEquals("text/plain", FeedScreens.sharedIntent(main).getType());
    }

    @Test
    public void aSharedPhotoGoesOutAsAContentUriTheChosenAppMayRead() throws Exception {
        // Shares a 4 × 4 bitmap from a bare Activity to check how the file itself is exposed.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TicketMediaSharer.getInstance().shareGalleryPhoto("Caption", "Credit", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), screen);
        Intent shared = FeedScreens.sharedIntent(screen);
        Uri photo = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", photo.getScheme());
        // Read permission must be granted on the intent, or the receiving app could not open the
        // content URI.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the content resolver must give a first row with a positive
        // size, so the file was really written.
        try (Cursor file = screen.getContentResolver().query(photo, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void aGalleryNoLongerStoredOpensEmpty() throws Exception {
        main = FeedScreens.startHome();
        // The gallery is built in memory and never written to Realm, and the list must then hold
        // zero items.
        Gallery gone = new Gallery("sd99", "", "Gone", "", "", 0, 0, new RealmList<>(), new RealmList<>(), "home", 0);
        ((MainActivity) main).showGalleryFragmentForGallery(gone);
        AppRunner.runUntil(() -> false, 300);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.gallery_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aPhotoThatFailsToLoadSharesTheTextAlone() throws Exception {
        main = FeedScreens.startHome();
        RealmList<Image> images = new RealmList<>();
        // The image URL points at a port with nothing listening, so this photo never loads.
        images.add(new Image("http://localhost:1/photo.png", "A lost photo.", "Staff Photographer"));
        Gallery gallery = new Gallery("sd98", "", "Lost", "http://localhost:8080/s/sd98", "", 0, 0, new RealmList<>(), images, "home", 0);
        // Unlike the previous test, the gallery is saved to Realm first so the screen has its
        // photo row to show.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(gallery);
        realm.commitTransaction();
        realm.close();
        ((MainActivity) main).showGalleryFragmentForGallery(gallery);
        AppRunner.runUntil(() -> false, 300);
        // Tapping the only photo opens the zoom view, whose image fails to load.
        show(main.findViewById(R.id.gallery_recycler_view), 0).performClick();
        AppRunner.runUntil(() -> false, 300);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.galveston_toolbar_share_button).performClick();
        Intent shared = FeedScreens.sharedIntent(main);
        // With no bitmap, sharing falls back to text/plain, still carrying the title and the short
        // link.
        assertEquals("text/plain", shared.getType());
        assertEquals("Lost (Photo: http://localhost:8080/s/sd98)", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
