/*
 * Checks, under Robolectric, the newsletter signup cell in the home feed. A refused signup must
 * show the error text, reach no server record and leave the cell on the same newsletter. An
 * accepted signup must show the confirmation dialog, reach the server with that newsletter's code
 * and move the cell to another newsletter. Pausing and resuming the activity must advance the cell
 * to the next newsletter in MODELS order, wrapping around. The helpers share the main field, so
 * each test must start the home screen into it before calling them.
 */
package com.galmetor.sportsdaytalk.views;

import static com.galmetor.sportsdaytalk.testing.FeedScreens.positionsOf;
import static com.galmetor.sportsdaytalk.testing.FeedScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.models.newsletter.CowboysNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.HighSchoolNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.MavericksNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.NewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.RangersNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.StarsNewsletterModel;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.FeedScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsletterSignupViewTest {
    /** The newsletters in the provider's order, with the signup codes the config gives them. */
    private static final List<NewsletterModel> MODELS = List.of(new CowboysNewsletterModel(), new RangersNewsletterModel(),
            new HighSchoolNewsletterModel(), new MavericksNewsletterModel(), new StarsNewsletterModel());
    /**
     * Keyed by the name of each model's newsletter type, so a type named STARS is expected at the
     * server as NL-STARS.
     */
    private static final Map<String, String> CODES = Map.of("COWBOYS", "NL-COWBOYS", "RANGERS", "NL-RANGERS",
            "HIGH_SCHOOL", "NL-HS", "MAVERICKS", "NL-MAVS", "STARS", "NL-STARS");

    /**
     * Stays null when a test fails before the home screen starts, and end() then has nothing to
     * close.
     */
    private Activity main;

    @After
    public void end() {
        if (main != null) {
            FeedScreens.end(main);
        }
    }

    /**
     * The first newsletter cell in the feed, brought on screen by show; if positionsOf finds no
     * such cell, get(0) throws IndexOutOfBoundsException.
     */
    private View newsletterCell() throws InterruptedException {
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        return show(feed, positionsOf(feed, R.layout.cell_newsletter).get(0));
    }

    /** Which newsletter the cell offers, told by its logo. */
    private int shownNewsletter() throws InterruptedException {
        ImageView logo = newsletterCell().findViewById(R.id.newsletter_logo_image_view);
        // The drawable's source resource id is matched against each model's logo, so a Rangers
        // logo gives index 1.
        int logoId = shadowOf(logo.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < MODELS.size(); i++) {
            if (MODELS.get(i).getLogoImageResource() == logoId) {
                return i;
            }
        }
        // Fails the test when the logo belongs to no model in MODELS.
        throw new AssertionError("no newsletter has logo " + logoId);
    }

    /**
     * Only fills in and clicks; callers poll afterwards for the outcome.
     */
    private void signUp(String email) throws InterruptedException {
        View cell = newsletterCell();
        ((EditText) cell.findViewById(R.id.newsletter_email_edit_text)).setText(email);
        cell.findViewById(R.id.newsletter_signup_button).performClick();
    }

    /**
     * Reads the whole body as UTF-8 text, which the tests search only for substrings.
     */
    private static String signups() throws Exception {
        try (InputStream in = new URL("http://localhost:8080/newsletter/signups").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void signupRefusedShowsTheErrorThenAcceptedShowsTheDialogAndTheCellMovesOn() throws Exception {
        main = FeedScreens.startHome();
        int newsletter = shownNewsletter();
        // Resolved once, before any signup, so it names the newsletter that the accepted signup
        // below must carry.
        String code = CODES.get(MODELS.get(newsletter).getNewsletterType().name());

        // The invalid address must give the error text within 10 seconds and must leave the cell's
        // newsletter unchanged.
        signUp("not-an-email");
        View screen = main.getWindow().getDecorView();
        assertTrue(AppRunner.runUntil(() -> AppRunner.textsOnScreen(screen).contains("Could not sign you up. Please try again."), 10000));
        assertFalse(signups().contains("not-an-email"));
        assertEquals(newsletter, shownNewsletter());

        // nanoTime makes the address unique, so a record left by an earlier run cannot satisfy the
        // check below.
        String email = "fan" + System.nanoTime() + "@example.com";
        signUp(email);
        assertTrue(AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Signed up", shadowOf(dialog).getTitle().toString());
        assertEquals("Thanks! You are signed up for the newsletter.", shadowOf(dialog).getMessage().toString());
        // Needs this exact JSON form: email first, then newsLetterCode, with no spaces.
        assertTrue(signups().contains("{\"email\":\"" + email + "\",\"newsLetterCode\":\"" + code + "\"}"));
        // The condition is never true, so this just runs the app for one second and gives the cell
        // time to move on; the false result is ignored.
        AppRunner.runUntil(() -> false, 1000);
        assertNotEquals(newsletter, shownNewsletter());
    }

    @Test
    public void theNewsletterCellOffersTheNextNewsletterAfterThePhoneComesBack() throws Exception {
        main = FeedScreens.startHome();
        int before = shownNewsletter();

        // A pause followed by a resume stands in for the phone coming back; with five models, a
        // shown index of 4 is expected to become 0.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRunner.runUntil(() -> false, 2000);

        assertEquals((before + 1) % MODELS.size(), shownNewsletter());
    }
}
