/*
 * Binds a MediaBrowserCompat to TicketBrowserService inside Robolectric and browses its content
 * tree. It then drives the player through the callbacks the service gave its media session. The
 * test starts from the ticket tab, registers the service's binder for the platform browser intent,
 * and waits for the connection and for the root's children. It then plays, skips back, skips
 * forward and pauses through PlayerManager's singleton, checking the player state and the
 * service's foreground state. Last, it destroys the service and reads PlayerManager's listener
 * list by reflection.
 */
package com.galmetor.sportsdaytalk.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.galmetor.sportsdaytalk.player.PlayerManager.PlayerState;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Native graphics: the session's metadata carries the artwork bitmap, which is parcelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketBrowserServiceTest {
    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    @Test
    public void aBrowserGetsTheRootAndTheRadioItemAndTheSessionControlsThePlayer() throws Exception {
        // The opened activity supplies the context for the binding and for the browser.
        Activity main = Radio.openTicketTab();
        // create() runs onCreate but does not bind the service; the binding is wired up by hand
        // below.
        ServiceController<TicketBrowserService> controller = Robolectric.buildService(TicketBrowserService.class).create();
        TicketBrowserService service = controller.get();
        ComponentName component = new ComponentName(main, TicketBrowserService.class);
        // Robolectric does not route bindService to a service on its own. MediaBrowserCompat's
        // connection binds with the platform MediaBrowserService interface, so that intent is
        // mapped to the binder returned by the compat onBind.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component), component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        MediaBrowserCompat browser = new MediaBrowserCompat(main, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // Connecting is asynchronous; asserting on runUntil makes a connection that never arrives
        // fail the test instead of hanging it.
        assertTrue(AppRunner.runUntil(browser::isConnected, 5000));
        assertEquals("root_id", browser.getRoot());
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Children arrive later through the subscription callback, so they are gathered into a
        // list and waited for.
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        assertTrue(AppRunner.runUntil(() -> !items.isEmpty(), 5000));
        assertEquals(1, items.size());
        assertEquals("Radio", items.get(0).getDescription().getTitle().toString());
        assertTrue(items.get(0).isPlayable());

        // What a connected controller's transport controls call on the session.
        MediaSessionCompat.Callback session = sessionCallback(service);
        PlayerManager manager = PlayerManager.getInstance();
        session.onPlay();
        assertTrue(AppRunner.runUntil(() -> manager.playerIsReady(), 5000));
        assertEquals(PlayerState.PLAYING_LIVE, manager.getCurrentPlayerState());
        // Playing puts the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Play again while playing keeps the stream running.
        session.onPlay();
        assertEquals(PlayerState.PLAYING_LIVE, manager.getCurrentPlayerState());
        // Skipping back switches to history and seeks 15000 ms earlier, within 100 ms. For
        // example, 60000 becomes about 45000.
        long position = manager.getPlayerTime();
        session.onSkipToPrevious();
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        assertEquals(position - 15000, manager.getPlayerTime(), 100);
        session.onSkipToNext();
        // Returning to live needs the player to become ready again, so both conditions are
        // awaited.
        assertTrue(AppRunner.runUntil(() -> manager.getCurrentPlayerState() == PlayerState.PLAYING_LIVE && manager.playerIsReady(), 5000));
        session.onPause();
        assertEquals(PlayerState.PAUSED, manager.getCurrentPlayerState());
        // Pausing takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // A destroyed service no longer listens to the player.
        controller.destroy();
        // The listener list is private, so it is read by reflection to confirm that destroy
        // removed the service.
        Field listeners = PlayerManager.class.getDeclaredField("eventListeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(manager)).contains(service));
    }

    /** The callback the service gave its session. */
    private static MediaSessionCompat.Callback sessionCallback(TicketBrowserService service) throws ReflectiveOperationException {
        // Goes through the service's private mediaSession and the MediaSessionCompat's internal
        // mImpl to reach getCallback. setAccessible lets the calls go through even where the
        // declaring class is not accessible from here.
        Field session = TicketBrowserService.class.getDeclaredField("mediaSession");
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        session.setAccessible(true);
        impl.setAccessible(true);
        Object sessionImpl = impl.get(session.get(service));
        Method getCallback = sessionImpl.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        return (MediaSessionCompat.Callback) getCallback.invoke(sessionImpl);
    }
}
