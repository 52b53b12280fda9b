/*
 * Plays a lesson video and, at timed breakpoints, pauses it to show a web page for a set length
 * before resuming. onCreate reads liveId and title from the intent, registers with the work
 * manager and requests the lesson details. onSuccessUpdate then starts the video, loads the
 * breakpoint list and walks it against the server's currentTime. It then either shows a breakpoint
 * already in progress or starts a Handler poll that runs once a second. Each poll compares the
 * playback position in whole seconds with the breakpoint times. A match removes that breakpoint,
 * pauses playback, shows its page and schedules FINISH_TIME, which hides the page and resumes
 * polling. IS_SHOW marks a page on screen and blocks back navigation.
 */
package com.valreno.douxue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetail2Activity extends AppCompatActivity implements View.OnClickListener, AbstractManager.OnDataListener {


    /**
     * Message code that ends a breakpoint page after its length has elapsed.
     */
    private static final int FINISH_TIME = 666;
    /**
     * Message code posted when playback completes; it closes the screen.
     */
    private static final int FINISH_VIDEO = 888;
    /**
     * START_VIDEO takes the first position sample, PLAY_VIDEO is the one-second poll, and
     * END_VIDEO resets the stored position.
     */
    private final int START_VIDEO = 100;
    private final int PLAY_VIDEO = 200;
    private final int END_VIDEO = 300;
    private final int COUNT_TIME = 400;
    private JCVideoPlayerStandard videoplayer;
    private String liveId;
    private ImageView img_alter_head;
    private WebView wv_consuilt;
    private WorkManager manage;
    private String title;
    private String photo;
    /**
     * Breakpoints still to be shown. An entry is removed when its page appears, so it is not
     * matched again.
     */
    private List<BreakPointBean> topicList;
    /**
     * True while a breakpoint page is visible. It blocks back and the header button, and stops a
     * second page from being scheduled.
     */
    private boolean IS_SHOW = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //无title
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_livedetail2);


        // Registering here is matched by unRegisteListener in onDestroy. The early finish below
        // still reaches onDestroy.
        manage = (WorkManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_WORK);
        manage.registeListener(this);
        liveId = getIntent().getStringExtra("liveId");
        title = getIntent().getStringExtra("title");
        if (liveId == null) {
            finish();
            return;
        }
        initView();


        videoplayer = findViewById(R.id.videoplayer);
        // Sets up the player with an empty source so the thumbnail can show before the details
        // arrive; onSuccessUpdate sets the real URL.
        videoplayer.setUp("",
                0, "在线课堂");
        Picasso.with(this)
                .load(photo)
                .into(videoplayer.thumbImageView);
        // A static hook shared by all JC players; here it closes this screen when playback
        // completes.
        JCVideoPlayer.setJcUserAction(new MyUserActionStandard());


        videoplayer.getCurrentPositionWhenPlaying();

        // The result is handled in onSuccessUpdate under the type "work_type_getmooclivedetails".
        manage.getMoocLiveDetails(liveId);
    }


    /**
     * Built on the UI thread, so messages run on the main looper and may touch views. current
     * holds the last sampled position in milliseconds.
     */
    private Handler handle = new Handler() {
        int current = -1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case END_VIDEO:

                    current = -1;
                    break;

                case START_VIDEO:

                    current = videoplayer.getCurrentPositionWhenPlaying();
                    Log.i("jc_video", "start-----" + current);

                    // After the first sample, PLAY_VIDEO takes over the polling.
                    handle.sendEmptyMessageDelayed(PLAY_VIDEO, 1 * 1000);

                    break;
                case PLAY_VIDEO:
                    current = videoplayer.getCurrentPositionWhenPlaying();
                    // The position is in milliseconds. Dividing gives whole seconds, which must
                    // equal a breakpoint time exactly to match.
                    int checkResult = checkTopic(current / 1000);
                    Log.i("jc_video", "play-----" + current);
                    if (checkResult >= 0 && checkResult < topicList.size()) {
                        Log.i("check", "check-----" + current + "-----size=" + topicList.size());
                        BreakPointBean bean = topicList.remove(checkResult);
                        if (!IS_SHOW) {
                            IS_SHOW = true;
                            // Clicking the start button toggles the JC player, so this pauses
                            // playback; FINISH_TIME clicks it again to resume.
                            videoplayer.startButton.performClick();
                            wv_consuilt.loadUrl(bean.getChaptersBreakpointUrl());
                            wv_consuilt.setVisibility(View.VISIBLE);
                            // The page stays for the breakpoint's length in seconds. No PLAY_VIDEO
                            // is posted on a match, so polling stops until FINISH_TIME.
                            handle.sendEmptyMessageDelayed(FINISH_TIME, bean.getChaptersBreakpointTimeOfLength() * 1000);
                        }

                    } else {
                        // With no match, the next poll comes one second later.
                        handle.sendEmptyMessageDelayed(PLAY_VIDEO, 1 * 1000);

                    }
                    break;


                case FINISH_TIME:
                    // Only a paused video resumes: a page shown on joining late, while the video
                    // was still preparing, paused nothing.
                    if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PAUSE) {
                        videoplayer.startButton.performClick();
                    }
                    wv_consuilt.setVisibility(View.GONE);
                    // After a page, polling restarts only from here.
                    handle.sendEmptyMessageDelayed(PLAY_VIDEO, 1 * 1000);
                    IS_SHOW = false;
                    break;


                case FINISH_VIDEO:
                    // Posted from the player callback so that finish runs on the main thread.
                    finish();
                    break;

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all playback. END_VIDEO only resets the stored position and does not remove queued
        // polls.
        JCVideoPlayer.releaseAllVideos();
        handle.sendEmptyMessage(END_VIDEO);
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while a page shows; otherwise a full-screen player gets the first chance
        // to handle it.
        if (IS_SHOW) {
            return;
        }
        if (JCVideoPlayer.backPress()) {
            return;
        }

        super.onBackPressed();
    }

    private void initView() {


        img_alter_head = findViewById(R.id.img_alter_head);
        img_alter_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IS_SHOW) {
                    return;
                }
                if (JCVideoPlayer.backPress()) {
                    return;
                }
                // Removes pending polls and page timers so that none run after the screen closes.
                handle.removeCallbacksAndMessages(null);
                finish();
            }
        });

        wv_consuilt = findViewById(R.id.wv_consuilt);
        // The breakpoint pages get JavaScript, DOM storage and an app cache in the app's private
        // cache directory.
        wv_consuilt.getSettings().setJavaScriptEnabled(true);
        //设置滚动条
        wv_consuilt.setScrollbarFadingEnabled(true);
        wv_consuilt.getSettings().setDomStorageEnabled(true);
        wv_consuilt.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        wv_consuilt.getSettings().setAppCachePath("/data/data/" + this.getPackageName() + "/cache");
        wv_consuilt.getSettings().setGeolocationEnabled(true);
        wv_consuilt.getSettings().setBuiltInZoomControls(false);// 不显示缩放控件

        wv_consuilt.getSettings().setSupportZoom(false);// 不支持缩放
        wv_consuilt.getSettings().setPluginState(WebSettings.PluginState.ON);// 打开插件
        wv_consuilt.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_consuilt.getSettings().setAllowFileAccess(true);// 允许文件访问
        wv_consuilt.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_consuilt.getSettings().setLoadWithOverviewMode(true);
        wv_consuilt.getSettings().setUseWideViewPort(true);
        // Inside this activity, WebChromeClient names the inner subclass of MyWebChromeClient
        // below, not android.webkit.WebChromeClient.
        wv_consuilt.setWebChromeClient(new WebChromeClient());

        wv_consuilt.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("kcsm://back")) {
                    finish();

                } else {
                    view.loadUrl(url);

                }

                return true;
            }

        });

    }

    /**
     * value is in seconds. Returns the index of the first breakpoint at exactly that time, or -1
     * when there is none or the list is null or empty.
     */
    private int checkTopic(int value) {
        if (topicList != null && topicList.size() > 0) {
            for (int i = 0; i < topicList.size(); i++) {

                if (value == topicList.get(i).getChaptersBreakpointTime()) {
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccessUpdate(String type, Object data) {
        if (type.equals("work_type_getmooclivedetails")) {

            try {


                // data is the response's data member, parsed again from its string form. A missing
                // key throws JSONException and ends setup before any poll is scheduled.
                JSONObject jsonObject = new JSONObject(data.toString());
                int languageStudyCurrentTime = jsonObject.getInt("currentTime");
                String liveStartTime = jsonObject.getString("liveStartTime");
                String liveEndTime = jsonObject.getString("liveEndTime");

                JSONObject videoObject = jsonObject.getJSONObject("videoInfo");
                String videoFilePath = videoObject.getString("videoFilePath");

                // videoFilePath is appended to a fixed host prefix.
                videoplayer.setUp("http://cdn.video-host.example" + videoFilePath,
                        0, title);
                videoplayer.startVideo();


                // The loop below stops at the first breakpoint later than the adjusted time, so it
                // relies on the list being in time order.
                String json = videoObject.getJSONArray("breakpointInfoList").toString();
                topicList = JSONTools.jsonToList(json, new TypeToken<List<BreakPointBean>>() {
                }.getType());


                // 跳过已经播放过的断点，定位到当前应显示的断点
                int video_sum_time = languageStudyCurrentTime;
                // video_sum_time is currentTime minus the lengths of breakpoints already passed.
                // With breakpoints at 10 s and 30 s, each 5 s long, a currentTime of 40 gives
                // 40-10-5 = 25, so the time becomes 35; then 35-30-5 = 0, so it becomes 30 and the
                // loop ends.
                int position = 0;
                while (position < topicList.size()) {
                    BreakPointBean bean = topicList.get(position);

                    if (video_sum_time < bean.getChaptersBreakpointTime()) {
                        break;
                    }

                    int subtraction = video_sum_time - bean.getChaptersBreakpointTime() - bean.getChaptersBreakpointTimeOfLength();
                    if (subtraction >= 0) {
                        video_sum_time -= bean.getChaptersBreakpointTimeOfLength();

                        position++;

                        continue;
                    } else {
                        // When currentTime falls inside a breakpoint, subtraction is minus the time
                        // left, so the page shows for that long. Polling does not resume until
                        // FINISH_TIME.
                        videoplayer.seekToInAdvance = 1000 * (bean.getChaptersBreakpointTime() + 1);
                        if (!IS_SHOW) {
                            IS_SHOW = true;
                            videoplayer.startButton.performClick();
                            wv_consuilt.loadUrl(bean.getChaptersBreakpointUrl());
                            wv_consuilt.setVisibility(View.VISIBLE);
                            // For a breakpoint at 30 s lasting 10 s, a time of 35 gives a
                            // subtraction of -5, so the page stays 5000 ms.
                            handle.sendEmptyMessageDelayed(FINISH_TIME, subtraction * -1000);
                        }
                        topicList.remove(position);
                        // Returning skips START_VIDEO; polling resumes when FINISH_TIME posts
                        // PLAY_VIDEO.
                        return;
                    }

                }
                // When no breakpoint is in progress, polling begins one second after startVideo.
                handle.sendEmptyMessageDelayed(START_VIDEO, 1 * 1000);


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onFailed(String type, String reason) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Closes the screen when the lesson video ends.
     */
    public class MyUserActionStandard implements JCUserActionStandard {
        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            if (type == JCUserAction.ON_AUTO_COMPLETE) {
                handle.sendEmptyMessage(FINISH_VIDEO);
            }
        }
    }

    public class WebChromeClient extends MyWebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager's listener list and drops pending messages, so no
        // handler step runs after destruction.
        manage.unRegisteListener(this);
        handle.removeCallbacksAndMessages(null);

    }


    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (IS_SHOW) {

            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Keys go to the default handler, which calls onBackPressed when back comes up; that ignores
     * back while a page is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (IS_SHOW) {
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }


}
