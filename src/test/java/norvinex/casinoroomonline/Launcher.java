/*
 * start sets up the androidx.startup InitializationProvider before building the activity, so
 * registered initializers have run when MainActivity is created. It returns that activity, and the
 * other tests use it to reach the launched state. The launch test asserts nothing and only prints
 * the log and the loaded URL.
 */
package norvinex.casinoroomonline;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import androidx.startup.InitializationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The launcher's part, with Robolectric as the host: App is created, then MainActivity starts in it. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static MainActivity start() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launch() throws InterruptedException {
        WebView webView = start().findViewById(R.id.webView);
        // Polls every 100 ms, at most 100 times (10 s), until WorkManager's WorkerWrapper logs a
        // "Worker result" line.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("WM-WorkerWrapper").stream().noneMatch(l -> l.msg.startsWith("Worker result")); i++) {
            Thread.sleep(100);
        }
        ShadowLog.getLogs().forEach(l -> System.out.println(l.tag + ": " + l.msg));
        // getLastLoadedUrl gives the URL last passed to loadUrl on this WebView.
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
