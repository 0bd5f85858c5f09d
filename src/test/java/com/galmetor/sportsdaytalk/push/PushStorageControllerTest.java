/*
 * Checks that PushStorageController keeps only the latest push URL and that reading it clears it.
 */
package com.galmetor.sportsdaytalk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PushStorageControllerTest {
    @Test
    public void theStoredUrlIsHandedOverOnceAndALaterOneReplacesIt() {
        PushStorageController controller = PushStorageController.getInstance();
        // The second set replaces the first, the first get returns it, and the second get returns
        // null.
        controller.setLatestPushUrlString("http://localhost:8080/a");
        controller.setLatestPushUrlString("http://localhost:8080/b");
        assertEquals("http://localhost:8080/b", controller.getLatestPushMessageUrlString());
        assertNull(controller.getLatestPushMessageUrlString());
    }
}
