/*
 * Robolectric tests drive the push messaging service with raw intents shaped like those the
 * messaging SDK sends. They then read back the shadow notification manager and the intent that a
 * tap on each notification would launch. They check token storage, default texts, the channel and
 * which links are kept. They also check that MainActivity's WebView loads the home page or the
 * tapped notification's page.
 */
package ru.zendenex.app;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String HOME = "https://service.example/";

    // Hands the service a push as the SDK does; returns what is shown.
    static List<Notification> deliver(String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        NotificationManager manager = getApplication().getSystemService(NotificationManager.class);
        // Cleared first so the returned list holds only what this delivery posted, not
        // notifications left by earlier calls.
        manager.cancelAll();
        Robolectric.setupService(ZendeNexMessagingService.class).handleIntent(intent);
        return shadowOf(manager).getAllNotifications();
    }

    static Intent tap(Notification notification) {
        // The intent wrapped in the notification's content PendingIntent, which is what tapping it
        // would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static void allowNotifications() {
        shadowOf(getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void newTokenIsStoredAndDropsTheOldFingerprint() {
        SharedPreferences prefs = getApplication().getSharedPreferences("zendenex_push", 0);
        // commit writes synchronously, so the stale fingerprint is in place before the service
        // handles the new token.
        prefs.edit().putString("registration_fingerprint", "old").commit();
        Robolectric.setupService(ZendeNexMessagingService.class).handleIntent(
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));
        assertEquals("t1", prefs.getString("fcm_token", null));
        assertFalse(prefs.contains("registration_fingerprint"));
    }

    @Test
    public void pushShowsANotificationThatOpensItsPage() {
        allowNotifications();
        List<Notification> shown = deliver("title", "Заказ", "body", "Новый", "url", HOME + "a");
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Заказ", notification.extras.getString(EXTRA_TITLE));
        assertEquals("Новый", notification.extras.getString(EXTRA_TEXT));
        assertEquals("zendenex_updates", notification.getChannelId());
        assertEquals(MainActivity.class.getName(), tap(notification).getComponent().getClassName());
        assertEquals(HOME + "a", tap(notification).getDataString());
    }

    @Test
    public void missingFieldsGetDefaults() {
        allowNotifications();
        Notification notification = deliver().get(0);
        assertEquals("СПРОС GO", notification.extras.getString(EXTRA_TITLE));
        assertEquals("У вас новое уведомление", notification.extras.getString(EXTRA_TEXT));
        assertEquals(HOME, tap(notification).getDataString());
    }

    @Test
    public void withoutPermissionNothingIsShownButTheChannelIsMade() {
        // No permission is granted here, so the shown list must be empty while the channel still
        // exists.
        assertTrue(deliver("title", "Заказ").isEmpty());
        NotificationManager manager = getApplication().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("zendenex_updates"));
    }

    @Test
    public void onlyHttpsLinksOfTheServiceAreKept() {
        allowNotifications();
        // Each pair is the incoming url, then the expected target. Relative paths such as "a" or
        // "/a" resolve against HOME, and a subdomain over https is kept. Blank text, plain http,
        // another host or a host merely ending in the same text all fall back to HOME.
        String[][] cases = {{"https://m.service.example/a", "https://m.service.example/a"},
                {"a", HOME + "a"}, {"/a", HOME + "a"}, {" ", HOME}, {"http://service.example/a", HOME},
                {"https://other.example/", HOME}, {"https://notservice.example/", HOME}};
        for (String[] c : cases) {
            // The input doubles as the failure message, so a broken case names itself.
            assertEquals(c[0], c[1], tap(deliver("url", c[0]).get(0)).getDataString());
        }
    }

    private static String loadedUrl(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // MainActivity sets its WebView as the content view, so it is the first child of the
        // content frame.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void startFromTheLauncherOpensTheHomePageAndAsksToNotify() {
        Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // setup runs create, start and resume; the launcher intent carries no data, so the home
        // page loads.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(HOME, loadedUrl(activity));
        // The request happens only on Android 13 and up, so this assertion relies on the test SDK
        // level being at least that.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startFromNotificationsOpensTheirPages() {
        allowNotifications();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, tap(deliver("url", HOME + "a").get(0))).setup();
        assertEquals(HOME + "a", loadedUrl(controller.get()));
        // Goes through onNewIntent, so the same activity and WebView load the second page.
        controller.newIntent(tap(deliver("url", HOME + "b").get(0)));
        assertEquals(HOME + "b", loadedUrl(controller.get()));
    }
}
