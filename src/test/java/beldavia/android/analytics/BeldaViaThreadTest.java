/*
 * Robolectric tests drive the analytics thread, store and dispatcher against a local analytics
 * server and count uploads by matching text in the lines that server records. All tests share the
 * singleton thread and the server's state, and the received lines pile up across the whole run, so
 * each test uses its own category names. waitForQueue queues a latch task on the thread and waits
 * for it, which lets a test assert after earlier queued work has run. storeRules writes rows
 * straight into the database to set up age, count, type and delay cases.
 */
package beldavia.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import analytics.AnalyticsServer;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BeldaViaThreadTest {
    /**
     * Must match the port started at 145.
     */
    private static final String URL = "http://localhost:8765/hits";
    private Context context;
    private BeldaViaThread thread;

    @BeforeClass
    public static void startServer() throws Exception {
        AnalyticsServer.start(8765);
    }

    /** Waits until the analytics thread has run every task queued so far. */
    public static void waitForQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch only fires once the thread reaches it, so tasks queued before it have been
        // taken first. The nulls fit setUp's note that getInstance ignores its arguments once the
        // thread exists.
        BeldaViaThread.getInstance(null, null, null).getQueue().add(done::countDown);
        // Fails after 10 seconds instead of hanging if the queue never drains.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** How many hits the server has received whose line contains the given text. */
    public static long received(String text) {
        // Counts every line since the server started, across all tests. The trailing space callers
        // add, as in "category=queued ", keeps longer names such as "queued2" from matching.
        return AnalyticsServer.received.stream().filter(line -> line.contains(text)).count();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The app has started the thread already; these arguments are ignored.
        thread = BeldaViaThread.getInstance(context, "test-app", URL);
    }

    @After
    public void serverAnswersAgain() {
        // Runs after each test, so a test that leaves the server answering 500 cannot make later
        // uploads fail.
        AnalyticsServer.status = 200;
    }

    private static Hit hit(String category, long time, boolean realTime) {
        // Type 0 is the type the store uploads. The id is 0 for every test hit.
        return new Hit(category, "act", "lbl", 0, time, 0, realTime);
    }

    @Test
    public void queuedHitIsUploadedOnceAndLeavesTheStore() throws Exception {
        thread.sendHit(hit("queued", System.currentTimeMillis(), false));
        waitForQueue();
        // The hit is uploaded while the thread handles sendHit, with no explicit dispatch.
        assertEquals(1, received("category=queued action=act label=lbl"));

        thread.dispatch();
        waitForQueue();
        // The count stays at 1 after a dispatch, which shows the uploaded hit no longer sits in
        // the store.
        assertEquals(1, received("category=queued "));
    }

    @Test
    public void realTimeHitIsSentAtOnceAndNeverStored() {
        BeldaViaAnalyticsStore store = new BeldaViaAnalyticsStore(context, "test-app", URL);
        // putHit sends a real-time hit on the calling thread, so the assertions need no
        // waitForQueue.
        new BeldaViaServiceProxy(context, thread, store, "test-app", URL).putHit(hit("realtime", 1L, true));
        assertEquals(1, received("category=realtime "));
        assertEquals(0, store.getNumStoredHits());
    }

    @Test
    public void hitsStayWhileServerFailsOrNetworkIsDownAndGoOutOnLaterDispatch() throws Exception {
        // The first hit is refused with 500. The second is blocked because a null active network
        // makes okToDispatch false.
        AnalyticsServer.status = 500;
        thread.sendHit(hit("refused", System.currentTimeMillis(), false));
        waitForQueue();
        AnalyticsServer.status = 200;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        thread.sendHit(hit("offline", System.currentTimeMillis(), false));
        waitForQueue();
        assertEquals(0, received("category=refused ") + received("category=offline "));

        // A connected wifi network lets the next dispatch send both kept hits, each exactly once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        thread.dispatch();
        waitForQueue();
        assertEquals(1, received("category=refused "));
        assertEquals(1, received("category=offline "));
    }

    @Test
    public void savedAdIdIsReadBackAndArrivesWithTheHits() throws Exception {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
        // Before any id is saved, the getter returns the text "null", not a Java null.
        assertEquals("null", helper.getGoogleAdId());
        helper.saveGoogleAdId("ad-123", true);
        assertEquals("ad-123", helper.getGoogleAdId());

        thread.sendHit(hit("withad", System.currentTimeMillis(), false));
        waitForQueue();
        // The server's line shows the ad id in front of the hit's fields, so the id travels with
        // the hits of the request.
        assertEquals(1, received("ad=ad-123 category=withad "));
    }

    /**
     * Bypasses the store so any time, type and delay can be set. Per the comment at 263, a nonzero
     * hit_delay marks a real-time row.
     */
    private static void insert(SQLiteDatabase db, String category, long time, int type, int delay) {
        ContentValues row = new ContentValues();
        row.put("hit_category", category);
        row.put("hit_type", type);
        row.put("hit_time", time);
        row.put("hit_delay", delay);
        db.insert("analytics", null, row);
    }

    @Test
    public void storeRules() {
        BeldaViaAnalyticsStore store = new BeldaViaAnalyticsStore(context, "test-app", URL);
        SQLiteDatabase db = new AnalyticsDatabaseHelper(context).getWritableDatabase();
        long now = System.currentTimeMillis();

        // Hits older than 7 days are deleted on the first put, then not again within a day.
        insert(db, "stale", now - 8 * 86400000L, 0, 0);
        // The first put removes the 8-day-old row, leaving only "fresh", so the count is 1.
        store.putHit(hit("fresh", now, false));
        assertEquals(1, store.getNumStoredHits());
        insert(db, "stale", now - 8 * 86400000L, 0, 0);
        // Within a day of the last cleanup nothing is deleted, so the second stale row stays and 2
        // rows remain.
        assertEquals(0, store.deleteStaleHits());

        // Past 2000 rows the oldest is evicted.
        int stored = store.getNumStoredHits();
        // One transaction keeps the roughly 2000 inserts fast.
        db.beginTransaction();
        // Tops the table up to exactly 2000 rows, counting the two already there.
        for (int i = stored; i < 2000; i++) {
            insert(db, "bulk", now, 0, 0);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // peekHitIds returns ids oldest first, so this is the id due for eviction.
        String oldest = store.peekHitIds(1).get(0);
        store.putHit(hit("newest", now, false));
        // One row went in and the oldest went out, so the count stays 2000.
        assertEquals(2000, store.getNumStoredHits());
        assertFalse(store.peekHitIds(2000).contains(oldest));

        // peekHits skips real-time rows and other types, oldest first, at most 40 a dispatch.
        db.delete("analytics", null, null);
        insert(db, "delayed", now, 0, 1);
        insert(db, "othertype", now, 1, 0);
        // With the two ineligible rows, the table holds 47 rows, 45 of them eligible, inserted in
        // order batch0 to batch44.
        for (int i = 0; i < 45; i++) {
            insert(db, "batch" + i, now, 0, 0);
        }
        List<Hit> hits = store.peekHits(40);
        assertEquals(40, hits.size());
        assertEquals("batch0", hits.get(0).category);
        assertEquals("batch39", hits.get(39).category);

        store.dispatch();
        assertEquals(1, received("category=batch39 "));
        assertEquals(0, received("category=batch40 ") + received("category=delayed ") + received("category=othertype "));
        // 40 batch rows are uploaded and removed. The 5 remaining batch rows plus "delayed" and
        // "othertype" make 7.
        assertEquals(7, store.getNumStoredHits());
    }
}
