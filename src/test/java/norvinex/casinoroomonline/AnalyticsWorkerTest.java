/*
 * Tests AnalyticsWorker and how the app schedules it, under Robolectric. runWorker sets the
 * pixels.server system property to a server address, then builds the worker by hand and calls
 * doWork directly, so the result comes back without WorkManager running it. The event test serves
 * a fixed JSON list from a local HttpServer, then checks the FirebaseAnalytics log and the event
 * ids saved in shared preferences. A second run then shows that saved ids stop repeat events. The
 * scheduling test starts the app twice through Launcher and compares the unique work entries.
 */
package norvinex.casinoroomonline;

import static org.junit.Assert.*;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsWorkerTest {
    static Result runWorker(String server) {
        System.setProperty("pixels.server", server);
        // Input is Data.EMPTY with no tags and run attempt 0, and the remaining arguments are
        // null, because the worker is built here rather than by WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), null, 0, null, null, null, null, null);
        return new AnalyticsWorker(RuntimeEnvironment.getApplication(), params).doWork();
    }

    @Test
    public void mainActivityKeepsOneUniquePeriodicWork() throws Exception {
        WorkManager workManager = WorkManager.getInstance(Launcher.start());
        // get(0) throws if the first start enqueued no unique work named analytics_work.
        WorkInfo first = workManager.getWorkInfosForUniqueWork("analytics_work").get().get(0);
        // The second start must leave the existing entry alone: an enqueue that replaced it would
        // give a new id and fail the id check below.
        Launcher.start();
        List<WorkInfo> works = workManager.getWorkInfosForUniqueWork("analytics_work").get();
        assertEquals(1, works.size());
        assertEquals(first.getId(), works.get(0).getId());
        // WorkManager tags every request built for a worker class with that class's name.
        assertTrue(first.getTags().contains(AnalyticsWorker.class.getName()));
    }

    @Test
    public void newPixelsBecomeFirebaseEventsOnce() throws Exception {
        // The list holds four events: a signup, a conversion with a numeric value, a conversion
        // whose Value is 'n/a', and an install. It is single-quoted JSON, so the worker's parser
        // must accept that form.
        byte[] pixels = ("[{'EventType':'signup','Id':'s1'}, {'EventType':'conversion','Id':'c1','Value':'12.5','Currency':'EUR'},"
                + "{'EventType':'conversion','Id':'c2','Value':'n/a','Currency':'EUR'}, {'EventType':'install','Id':'u1'}]").getBytes();
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/data/pixels", exchange -> {
            exchange.sendResponseHeaders(200, pixels.length);
            exchange.getResponseBody().write(pixels);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals(Result.success(), runWorker(address));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Only sign_up and the purchase for c1 are logged; the 'n/a' conversion and the install
        // produce no event.
        assertEquals(2, events.size());
        assertEquals("logEvent sign_up, params=null", events.get(0).msg);
        // The lookaheads find the three Bundle entries in any order, so the order of Bundle's
        // toString output does not matter.
        assertTrue(events.get(1).msg.matches("logEvent purchase, params=Bundle\\[\\{(?=.*value=12\\.5)(?=.*currency=EUR)(?=.*transaction_id=c1).*"));
        // The install's id is saved although it gave no event, while c2 with its unparseable value
        // is not saved.
        assertEquals(Set.of("s1", "c1", "u1"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("prefs_analytics", 0).getStringSet("event_ids", null));
        assertEquals(Result.success(), runWorker(address));
        // The same list served again adds no log lines, because all handled ids are already saved.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        server.stop(0);
    }

    @Test
    public void unreachableServerAsksForRetry() throws Exception {
        // Binding port 0 and closing it at once gives a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(Result.retry(), runWorker("http://127.0.0.1:" + closed.getLocalPort()));
    }
}
