/*
 * Each test writes a one-lesson file, starts CourseServer on a free port, points the static
 * WorkManager.BASE_URL at it and registers the video's length with ShadowMediaPlayer before
 * building the activity. open() then pumps the main looper until the player has the video address
 * and is playing. The clock moves only through idle(), which runs the player's media thread and
 * the main looper in 100 ms steps, so breakpoint timing is checked on Robolectric's paused clock.
 * Breakpoints are observed through the WebView's visibility and last loaded URL, and tearDown
 * closes the activity and stops the server.
 */
package com.valreno.douxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import courseserver.CourseServer;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches the lesson screen as its host does, against the course-server stand-in, and plays the
 * lesson on Robolectric's media player and clock. Also the README's way to start the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDetail2ActivityTest {
    /**
     * The address the screen is expected to play for videoFilePath /video/l1.mp4;
     * ShadowMediaPlayer knows a duration only for a source registered under exactly this text.
     */
    private static final String VIDEO = "http://cdn.video-host.example/video/l1.mp4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CourseServer server;
    private ActivityController<LiveDetail2Activity> controller;
    private LiveDetail2Activity activity;
    private JCVideoPlayerStandard player;
    private WebView page;

    @Before
    public void setUp() {
        // The player's media manager is a singleton that would outlive the test.
        ReflectionHelpers.setStaticField(JCMediaManager.class, "JCMediaManager", null);
        // The saved surface is static as well, so it is cleared together with the singleton.
        JCMediaManager.savedSurfaceTexture = null;
    }

    @After
    public void tearDown() {
        // controller is null when a test never built the activity or has already taken it down
        // itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Serves lesson l1, started secondsAgo (less than 0: not yet), and opens the screen on it until
     * the video plays.
     */
    private void open(int secondsAgo, int videoSeconds, String breakpoints) throws Exception {
        // The start is now minus secondsAgo, so a negative value puts the lesson start in the
        // future; the end time is simply set equal to the start.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
        // newFile fails for a name that already exists, so open() can run only once per test.
        File lessons = folder.newFile("lessons.json");
        Files.write(lessons.toPath(), ("{\"l1\":{\"liveStartTime\":\"" + start + "\",\"liveEndTime\":\"" + start
                + "\",\"videoInfo\":{\"videoFilePath\":\"/video/l1.mp4\",\"breakpointInfoList\":["
                + breakpoints + "]}}}").getBytes(StandardCharsets.UTF_8));
        // Port 0 picks a free port, and BASE_URL is static, so it must be set before the activity
        // sends its request.
        server = new CourseServer(0, lessons.toPath());
        WorkManager.BASE_URL = "http://localhost:" + server.getPort() + "/";
        // Duration in milliseconds and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO),
                new ShadowMediaPlayer.MediaInfo(videoSeconds * 1000, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetail2Activity.class)
                .putExtra("liveId", "l1").putExtra("title", "Lesson one");
        // setup() takes the activity through create, start and resume, but the lesson request runs
        // on WorkManager's own thread, so its answer arrives later.
        controller = Robolectric.buildActivity(LiveDetail2Activity.class, intent).setup();
        activity = controller.get();
        player = activity.findViewById(R.id.videoplayer);
        page = activity.findViewById(R.id.wv_consuilt);
        // Real sleeps let the HTTP thread finish while idling the main looper runs the posted
        // answer, for at most 500 × 10 ms, about 5 s.
        for (int i = 0; i < 500 && !VIDEO.equals(player.url); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(VIDEO, player.url);
        // Robolectric draws nothing, so the surface is handed to the player here.
        JCMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        for (int i = 0; i < 500 && player.currentState != JCVideoPlayer.CURRENT_STATE_PLAYING; i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
    }

    /** Runs the clock on, the player's media thread first. */
    private void idle(Duration duration) {
        // The player's media HandlerThread is read by reflection because, on the paused looper,
        // its queued work runs only when the test idles it.
        Looper media = ((android.os.HandlerThread) ReflectionHelpers.getField(JCMediaManager.instance(),
                "mMediaHandlerThread")).getLooper();
        // For a duration d the steps start at 0, 100, … up to d and each advances min(100, d −
        // ms): 250 ms gives 100 + 100 + 50, and Duration.ZERO gives a single pass that only runs
        // what is already due.
        for (long ms = 0; ms <= duration.toMillis(); ms += 100) {
            shadowOf(media).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // The media thread runs again after the main looper, so messages passed back and forth
            // within one step are handled before the clock moves.
            shadowOf(media).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, duration.toMillis() - ms)));
        }
    }

    /** Runs the clock on until a breakpoint's page shows, at most 10 s. */
    private void untilThePageShows() {
        // 100 steps of 100 ms put a 10 s bound on the wait.
        for (int i = 0; i < 100 && page.getVisibility() != View.VISIBLE; i++) {
            idle(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /** The back key, down and up, through the window as a device sends it. */
    private void pressBack() {
        View window = activity.getWindow().getDecorView();
        // Both down and up go through the decor view, so the activity's own key handling sees the
        // full press.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int position() {
        // Position in milliseconds.
        return player.getCurrentPositionWhenPlaying();
    }

    @Test
    public void opensTheLessonAndPlaysIt() throws Exception {
        // The lesson start is a minute ahead and there are no breakpoints, so the video just
        // plays.
        open(-60, 60, "");
        assertEquals("Lesson one", player.objects[0]);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        int before = position();
        idle(Duration.ofSeconds(2));
        // Two seconds of clock should move the position by 2000 ms, within 150 ms.
        assertEquals(2000, position() - before, 150);
    }

    @Test
    public void pausesAtEachBreakpointForItsLength() throws Exception {
        open(-60, 60, "{\"chaptersBreakpointTime\":3,\"chaptersBreakpointTimeOfLength\":2,"
                + "\"chaptersBreakpointUrl\":\"http://localhost/quiz/1\"},"
                + "{\"chaptersBreakpointTime\":7,\"chaptersBreakpointTimeOfLength\":1,"
                + "\"chaptersBreakpointUrl\":\"http://localhost/quiz/2\"}");
        untilThePageShows();
        // The first pause lands within the third second.
        assertEquals(3, position() / 1000);
        assertEquals("http://localhost/quiz/1", shadowOf(page).getLastLoadedUrl());
        assertEquals(JCVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
        int paused = position();
        idle(Duration.ofMillis(1800));
        // While the page shows, the position stays frozen.
        assertEquals(paused, position());
        assertEquals(View.VISIBLE, page.getVisibility());
        // 1.8 s plus 0.3 s is past the 2 s length, so the page is gone and playback has resumed;
        // the length is counted from the pause.
        idle(Duration.ofMillis(300));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        untilThePageShows();
        assertEquals(7, position() / 1000);
        assertEquals("http://localhost/quiz/2", shadowOf(page).getLastLoadedUrl());
        // The second breakpoint lasts 1 s, so the page is hidden again after 1.2 s.
        idle(Duration.ofMillis(1200));
        assertEquals(View.GONE, page.getVisibility());
        // No breakpoint lies past 7 s, so no page appears in the next 10 s.
        idle(Duration.ofSeconds(10));
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void joiningLateShowsTheCurrentPageForTheTimeLeft() throws Exception {
        // Started 5 s ago, inside the breakpoint at 3 s that lasts 30 s: 28 s or a little less
        // are left, as the request takes time.
        open(5, 60, "{\"chaptersBreakpointTime\":3,\"chaptersBreakpointTimeOfLength\":30,"
                + "\"chaptersBreakpointUrl\":\"http://localhost/quiz/1\"}");
        // The page is already visible when open() returns, without any breakpoint being reached on
        // the clock.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("http://localhost/quiz/1", shadowOf(page).getLastLoadedUrl());
        assertEquals(4000, position(), 150);
        idle(Duration.ofSeconds(12));
        assertEquals(View.VISIBLE, page.getVisibility());
        // After 29 s the roughly 28 s that were left have run out, and the video plays on.
        idle(Duration.ofSeconds(17));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
    }

    @Test
    public void withoutALiveIdTheScreenClosesAtOnce() {
        // The intent carries no liveId extra.
        controller = Robolectric.buildActivity(LiveDetail2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveDetail2Activity.class)).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theHeadImageAndBackDoNotCloseWhileAPageShows() throws Exception {
        open(-60, 60, "{\"chaptersBreakpointTime\":2,\"chaptersBreakpointTimeOfLength\":3,"
                + "\"chaptersBreakpointUrl\":\"http://localhost/quiz/1\"}");
        untilThePageShows();
        // Neither the head image nor back finishes the screen while a breakpoint page shows.
        activity.findViewById(R.id.img_alter_head).performClick();
        pressBack();
        assertFalse(activity.isFinishing());
        // 3.2 s passes the 3 s length, so the page is gone and the head image now closes the
        // screen.
        idle(Duration.ofMillis(3200));
        activity.findViewById(R.id.img_alter_head).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        open(-60, 60, "");
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageLinksBackToCloseAndElsewhereLoadsInThePage() throws Exception {
        open(-60, 60, "");
        // An ordinary link returns true and is loaded into the same WebView by the client itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/quiz/2"));
        assertEquals("http://localhost/quiz/2", shadowOf(page).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "kcsm://back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVideosEndClosesTheScreen() throws Exception {
        // A 5 s video: the screen is still open after 4 s and finishing after 6 s, once the video
        // has completed.
        open(-60, 5, "");
        idle(Duration.ofSeconds(4));
        assertFalse(activity.isFinishing());
        idle(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausingReleasesThePlayer() throws Exception {
        open(-60, 60, "");
        controller.pause();
        idle(Duration.ZERO);
        // Pausing takes the media player to END and the player view back to its normal state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(JCMediaManager.instance().mediaPlayer).getState());
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        controller.stop().destroy();
        // The lifecycle is finished here and controller is cleared, so tearDown does not pause a
        // destroyed activity.
        controller = null;
    }
}
