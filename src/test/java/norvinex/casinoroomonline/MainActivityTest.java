/*
 * Checks MainActivity's WebView: the start URL with afid and gacid, loading when Instance ID
 * fails, which links leave the app, saving the first finished page, and back handling. JUnit
 * builds a new test instance per method, so the field initializers give each test a freshly
 * launched activity. They also give each test the WebViewClient taken from the Robolectric shadow.
 */
package norvinex.casinoroomonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.google.android.gms.tasks.*;
import com.google.firebase.iid.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final MainActivity activity = Launcher.start();
    final WebView view = activity.findViewById(R.id.webView);
    final WebViewClient client = shadowOf(view).getWebViewClient();

    @Test
    public void startLoadsTheSiteWithAfidAndGacid() {
        Uri loaded = Uri.parse(shadowOf(view).getLastLoadedUrl());
        assertEquals("https://casinoroom.online", loaded.buildUpon().clearQuery().toString());
        // A missing parameter gives null, which fails here with an exception instead of the
        // assertion.
        assertFalse(loaded.getQueryParameter("afid").isEmpty());
        assertFalse(loaded.getQueryParameter("gacid").isEmpty());
    }

    @Implements(FirebaseInstanceId.class)
    public static class Offline {
        @Implementation
        public Task<InstanceIdResult> getInstanceId() { return Tasks.forException(new Exception("offline")); }
    }

    @Test
    @Config(shadows = Offline.class)
    public void failedInstanceIdStillLoadsTheSite() {
        // Only the afid prefix is checked, so the URL's form without an instance id is left open.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://casinoroom.online?afid="));
    }

    @Test
    public void linksOpenOutsideOnlyForMailtoAndListedDomains() {
        // Both URLs must be handed to another app as ACTION_VIEW intents carrying the exact URL.
        for (String url : new String[] {"mailto:help@casinoroom.online", "https://www.gtly.to/x"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // Any other host returns false, so the WebView loads it itself and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.example/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstFinishedPageIsSavedWithoutQueryAndLoadedNextStart() {
        // The first call's URL is kept with its query stripped, and the second call must not
        // overwrite it.
        client.onPageFinished(view, "https://landing.example/home?afid=1&gacid=2");
        client.onPageFinished(view, "https://later.example/page");
        assertEquals("https://landing.example/home", Repository.INSTANCE.getNewUrl());
        // A fresh start must load the saved page with afid appended instead of the default site.
        WebView next = Launcher.start().findViewById(R.id.webView);
        assertTrue(shadowOf(next).getLastLoadedUrl().startsWith("https://landing.example/home?afid="));
    }

    @Test
    public void backStepsBackInTheWebViewElseLeaves() {
        // With history, back calls goBack once and keeps the activity; without it, the activity
        // finishes.
        shadowOf(view).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(view).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
