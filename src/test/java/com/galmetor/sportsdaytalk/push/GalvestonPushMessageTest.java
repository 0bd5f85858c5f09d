/*
 * Checks which Firebase RemoteMessages GalvestonPushMessage accepts and which it shows to the
 * user. It also checks the order of keys used to read the story URL. The messages are built from
 * the push() bundle helper in PushMessagingServiceTest.
 */
package com.galmetor.sportsdaytalk.push;

import static com.galmetor.sportsdaytalk.push.PushMessagingServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalvestonPushMessageTest {
    /**
     * A story-shaped URL on the local host, usable as a valid push link.
     */
    private static final String URL = "http://localhost:8080/sports/tcu/2025/03/12/tcu";

    private static boolean valid(Bundle bundle) {
        return GalvestonPushMessage.isValidPushMessage(new RemoteMessage(bundle));
    }

    @Test
    public void aPushNeedsANotificationAValidUrlAndATitleOrBody() {
        assertTrue(valid(push("Title", "Body", "url", URL)));
        // A missing title is fine when there is a body.
        assertTrue(valid(push(null, "Body", "url", URL)));

        Bundle dataOnly = push("Title", "Body", "url", URL);
        // Without the "gcm.n.e" marker, the RemoteMessage carries no notification part, so a
        // data-only push is rejected.
        dataOnly.remove("gcm.n.e");
        assertFalse(valid(dataOnly));
        // A URL under the "link" key is not read, so the push has no URL.
        assertFalse(valid(push("Title", "Body", "link", URL)));
        assertFalse(valid(push("Title", "Body", "url", "not a url")));
        // Empty title and body together fail the title-or-body rule.
        assertFalse(valid(push("", "", "url", URL)));

        // A title alone is valid, but the dialog is not shown for it.
        Bundle titleOnly = push("Title", null, "url", URL);
        assertTrue(valid(titleOnly));
        assertFalse(new GalvestonPushMessage(new RemoteMessage(titleOnly)).shouldBeShownToUser());
        assertTrue(new GalvestonPushMessage(new RemoteMessage(push("", "Body", "url", URL))).shouldBeShownToUser());
    }

    @Test
    public void theUrlIsReadFromUrlThenUrlThenURL() {
        Bundle bundle = new Bundle();
        // A null bundle and a bundle with none of the keys both give null.
        assertNull(GalvestonPushMessage.getUrlStringFromBundle(null));
        assertNull(GalvestonPushMessage.getUrlStringFromBundle(bundle));
        // Keys are added in reverse order of priority, so each new key takes over: "url" beats
        // "Url", and "Url" beats "URL".
        bundle.putString("URL", "c");
        assertEquals("c", GalvestonPushMessage.getUrlStringFromBundle(bundle));
        bundle.putString("Url", "b");
        assertEquals("b", GalvestonPushMessage.getUrlStringFromBundle(bundle));
        bundle.putString("url", "a");
        assertEquals("a", GalvestonPushMessage.getUrlStringFromBundle(bundle));

        // getUrlString reads the message's data with the same key order; here it finds the URL
        // under "Url".
        assertEquals(URL, new GalvestonPushMessage(new RemoteMessage(push("T", "B", "Url", URL))).getUrlString());
    }
}
