/*
 * setUp writes a lessons file with one lesson keyed 7 that started 100 s earlier, starts
 * CourseServer on a free port, points the static BASE_URL at it and registers a Recorder on the
 * factory's shared WorkManager. tearDown unregisters it again, so listeners do not pile up on the
 * shared manager across tests. Answers come from WorkManager's own thread through a main-looper
 * Handler, so await sleeps real time and idles that looper. The last test calls onRequestFinish
 * directly to check how the envelope's code, data and msg reach the listeners.
 */
package com.valreno.douxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import courseserver.CourseServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ManagerFactory's WorkManager asking the course-server stand-in, as the lesson screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkManagerTest {
    private static final String TYPE = "work_type_getmooclivedetails";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what it hears: the type, then the data or "failed: " and the reason. */
    private static class Recorder implements AbstractManager.OnDataListener {
        /**
         * Entries alternate type then payload, so payloads sit at odd indexes 1, 3, 5 and so on.
         */
        final List<Object> heard = new ArrayList<>();

        @Override
        public void onSuccessUpdate(String type, Object data) {
            heard.add(type);
            heard.add(data);
        }

        @Override
        public void onFailed(String type, String reason) {
            heard.add(type);
            heard.add("failed: " + reason);
        }
    }

    private final Recorder listener = new Recorder();
    /**
     * Alias for the first recorder's list.
     */
    private final List<Object> heard = listener.heard;
    private CourseServer server;
    private WorkManager manager;

    @Before
    public void setUp() throws Exception {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 100 * 1000L));
        File lessons = folder.newFile("lessons.json");
        Files.write(lessons.toPath(), ("{\"7\":{\"liveStartTime\":\"" + start + "\",\"liveEndTime\":\"" + start
                + "\",\"videoInfo\":{\"videoFilePath\":\"/v/7.mp4\",\"breakpointInfoList\":[]}}}")
                .getBytes(StandardCharsets.UTF_8));
        server = new CourseServer(0, lessons.toPath());
        WorkManager.BASE_URL = "http://localhost:" + server.getPort() + "/";
        // The factory keeps one WorkManager for TYPE_WORK in a static singleton, so every test
        // gets the same instance, and the cast holds because that type creates a WorkManager.
        manager = (WorkManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_WORK);
        manager.registeListener(listener);
    }

    @After
    public void tearDown() {
        manager.unRegisteListener(listener);
        server.stop();
    }

    /** Waits for the answer to reach the main thread. */
    private void await(List<Object> list) throws InterruptedException {
        // Both entries are added in one callback, so stopping at the first entry is enough; the
        // wait is at most about 5 s.
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aKnownLessonReachesTheListener() throws Exception {
        manager.getMoocLiveDetails("7");
        await(heard);
        assertEquals(TYPE, heard.get(0));
        // The payload is the envelope's data object as an org.json JSONObject.
        JSONObject data = (JSONObject) heard.get(1);
        assertEquals("/v/7.mp4", data.getJSONObject("videoInfo").getString("videoFilePath"));
        int currentTime = data.getInt("currentTime");
        // The formatted start drops its milliseconds, which makes the server's count at least 100
        // s; the upper bound of 110 s allows for a slow run.
        assertTrue(currentTime + " s", currentTime >= 100 && currentTime < 110);
    }

    @Test
    public void anUnknownLessonGivesTheServersMessage() throws Exception {
        manager.getMoocLiveDetails("8");
        await(heard);
        assertEquals(TYPE, heard.get(0));
        // The msg CourseServer sends for a liveId missing from the file is handed on unchanged as
        // the reason.
        assertEquals("failed: 课程不存在", heard.get(1));
    }

    @Test
    public void aFailedRequestGivesNetworkUnavailable() throws Exception {
        // With the server stopped the connection throws an IOException, so WorkManager takes its
        // failure path with a fixed reason.
        server.stop();
        manager.getMoocLiveDetails("7");
        await(heard);
        assertEquals("failed: 网络不可用", heard.get(1));
    }

    @Test
    public void listenersAreCalledOnceUntilUnregistered() throws Exception {
        Recorder second = new Recorder();
        // The factory and manager are the same object, so second is registered twice; it must
        // still hear only one callback, which is two entries.
        ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_WORK).registeListener(second);
        manager.registeListener(second);
        // Unregistering through the factory removes the first listener from this same manager, so
        // it hears nothing.
        ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_WORK).unRegisteListener(listener);
        manager.getMoocLiveDetails("7");
        await(second.heard);
        manager.unRegisteListener(second);
        assertEquals(2, second.heard.size());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void theEnvelopeHandsOnDataOrTheMessage() throws Exception {
        // Called on the test thread, these reach the listeners at once, with no await needed.
        manager.onRequestFinish(TYPE, "{\"code\":0,\"data\":{\"liveId\":\"7\"},\"msg\":\"ok\"}");
        manager.onRequestFinish(TYPE, "{\"code\":3,\"msg\":\"课程已结束\"}");
        manager.onRequestFinish(TYPE, "{\"msg\":\"no code\"}");
        manager.onRequestFinish(TYPE, "<html>");
        assertEquals("7", ((JSONObject) heard.get(1)).getString("liveId"));
        assertEquals("failed: 课程已结束", heard.get(3));
        // A missing code and non-JSON text both give the same fixed data-error reason.
        assertEquals("failed: 数据异常", heard.get(5));
        assertEquals("failed: 数据异常", heard.get(7));
    }
}
