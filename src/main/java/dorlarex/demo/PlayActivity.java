/*
 * Shows one camera's live video, or replays a recording from local storage, through an
 * IPlayActivityStrategy chosen by the intent's "strategykey". onCreate reads the intent extras,
 * notes the bytes received so far and calls openVideo. For a camera, openVideo shows a progress
 * dialog and starts a MyPlayThread, which is also added to the static pool; the thread logs in and
 * starts the stream through its strategy, and closes the dialog through PlayConnected. Buttons
 * drive recording, snapshots, listening and talking. Pinch and drag edit a 4x4 float matrix sent
 * to the native gLResizeMaritx, a horizontal fling stops the pooled threads and opens the
 * neighbouring camera, and onStop reports the data received while playing.
 */
package dorlarex.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.util.ToastUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.RecordPlayListActivity;

import com.huamaitel.api.HMDefines;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:视频播放界面
 */
public class PlayActivity extends Activity implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "PlayActivity";

    /**
     * Message codes for mUIHandler: the recording thread posts MSG_SHOW_RECORD_TIME once a second
     * while recording, and the record button posts MSG_STOP_RECORD when recording stops.
     */
    public static final int MSG_SHOW_RECORD_TIME = 11;
    public static final int MSG_STOP_RECORD = 12;

    //本地存储类型
    public static final int FILE_TYPE_RECORD = 1;
    public static final int FILE_TYPE_CAPTURE = 2;
    public static final int FILE_TYPE_LOG = 3;

    //存储文件夹名称
    public static final String FOLDER_NAME_RECORD = "records";
    /**
     * Each folder sits under HMSDKDemo on external storage (see getFilePath). openVideo reads
     * local playback files from the records folder, so a recording saved here can be replayed by
     * its file name.
     */
    public static final String FOLDER_NAME_CAPTURE = "xab";
    public static final String FOLDER_NAME_LOG = "log";
    //录像与拍照按钮
    private FrameLayout mbtn_record = null;
    private FrameLayout mbtn_capture = null;
    private Button mbtn_arming = null;
    private Button mbtn_disarming = null;
    private Button mbtn_opentalk = null;
    private Button mbtn_closetalk = null;
    private Button mbtn_openlisten = null;
    private Button mbtn_closelisten = null;
    //录像时间及动画显示控件
    private ImageView mivrecordDot = null;
    private TextView mtvrecordTime = null;

    /**
     * Static, so it outlives a single activity instance. releaseResources marks every thread in it
     * as stopping, including those from earlier videos, and then empties it.
     */
    public static final List<PlayActivity.MyPlayThread> myplayThreadPool = new ArrayList<>();
    private LinearLayout buttongrouplayouts = null;
    private boolean mIfLogin = false;
    private boolean mIsPlaying = false;
    private boolean mIsListening = false;
    private boolean mIsTalking = false;
    private boolean mIsRecording = false;
    /**
     * Set by exitPlayActivity so the second back press releases the play threads only once.
     */
    private boolean mIfExit = false;
    /**
     * "0" is the default when the intent has no "nodeId"; MyPlayThread treats "0" as a connection
     * failure.
     */
    private String mNodeId = "0";
    private int mChannelIndex = 0;
    private int mVideoStream = 1;
    /**
     * "1" selects local file playback: the button bar is hidden, the seek bar is shown and no
     * login thread is started.
     */
    private String islocalplay = "";
    private String localplayname = "";
    private GestureDetector detector = null;
    private ScaleGestureDetector scaledetector = null;
    private Timer timer = new Timer();
    public Fragment surfaceView1;
    /**
     * Bytes received by this app's uid when onCreate ran; onStop subtracts it to get the traffic
     * used by this screen.
     */
    private long appMrb;
    private ProgressDialog pd;

    /**
     * Index into schoolMap of the camera now playing; onFling moves it by one and keeps it inside
     * the list.
     */
    public int location = -1;//正在播放的摄像头位置
    /**
     * Most recently created instance; onFling uses it as the Toast context.
     */
    public static PlayActivity play;

    /**
     * Replaced by its clone in openVideo for HMPlayActivityStrategy, and by a new strategy when
     * onFling switches camera.
     */
    public IPlayActivityStrategy strategy = null;

    /**
     * Taken from the static list in DeviceActivity when the activity object is built; onFling uses
     * it for the camera order and names.
     */
    List<Map<String, Object>> schoolMap = DeviceActivity.schoolMap;

    private String sid;
    private boolean hasRecoreded = false;

    /**
     * Created together with the activity, so it posts to the main looper and its cases can touch
     * views, while the worker thread only sends messages.
     */
    public Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int time;
            String timString;
            switch (msg.what) {
                case MSG_SHOW_RECORD_TIME:
                    // The strategy reports elapsed recording seconds; for example 75 is shown as
                    // "00:01:15".
                    time = strategy.getLocalRecordTime();
                    timString = Duration2Time(time);
                    mtvrecordTime.setText(timString);
                    break;
                case MSG_STOP_RECORD:
                    // Clearing the flag here too ends the one-second loop started by
                    // showRecordTime at its next check.
                    mIsRecording = false;
                    showRecordAnim(false);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Kept in the static field before anything else, so code that reaches the activity through
        // play sees this instance.
        play = this;


//初始化策略类
        strategy = PlayActivityStrategyFactory.getOneNewStrategy(this, intent.getStringExtra("strategykey"));
        detector = new GestureDetector(this, this);
        detector.setIsLongpressEnabled(true);
        scaledetector = new ScaleGestureDetector(this, this);

        islocalplay = intent.getStringExtra("islocalplay");
        localplayname = intent.getStringExtra("localplayname");
        sid = intent.getStringExtra("sid");

        setContentView(R.layout.play_activity);
        // The shared PlayView.playview is hidden first; the strategy then shows the view it plays
        // into.
        PlayView.playview.setVisibility(View.INVISIBLE);
        strategy.showVideoView();
        //保持屏幕常亮状态
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化界面控件
        initView();
        setListener();
        mNodeId = intent.getStringExtra("nodeId");
        if (mNodeId == null) {
            mNodeId = "0";
        }
        // Channel 0 and stream 1 are the defaults when the caller passes none.
        mChannelIndex = intent.getIntExtra("channel", 0);
        mVideoStream = intent.getIntExtra("video_stream", 1);

        ((TextView) findViewById(R.id.videoname)).setText(localplayname);

        //播放前记录当前已接收的流量，用于统计本次播放的流量
        getLiuLiang();
        // Runs last, after the views exist and the node id and channel are read, because both the
        // local and the remote path use them.
        openVideo();
    }

    /**
     * 获取流量
     */
    private void getLiuLiang() {
        int uid = android.os.Process.myUid();
        // TrafficStats counts the bytes this uid has received since the device booted, so only a
        // difference of two readings means anything.
        appMrb = TrafficStats.getUidRxBytes(uid);

    }

    /**
     * 将字节转为M
     *
     * @param size
     * @return
     */
    private String byteToMB(long size) {
        // Bytes to megabytes with three decimals; for example 1572864 bytes gives 1.5, returned as
        // "1.500 " with its trailing space.
        float f = size / 1024f / 1024f;
        return String.format("%.3f ", f);
    }

    /**
     * 初始化view
     */
    private void initView() {
        buttongrouplayouts = (LinearLayout) findViewById(R.id.buttongrouplayouts);
        mbtn_record = (FrameLayout) findViewById(R.id.id_btn_record);
        mbtn_capture = (FrameLayout) findViewById(R.id.id_btn_capture);
        mbtn_arming = (Button) findViewById(R.id.id_btn_arming);
        mbtn_disarming = (Button) findViewById(R.id.id_btn_disarming);
        mbtn_opentalk = (Button) findViewById(R.id.id_btn_opentalk);
        mbtn_closetalk = (Button) findViewById(R.id.id_btn_closetalk);

        mbtn_openlisten = (Button) findViewById(R.id.id_btn_openlisten);
        mbtn_closelisten = (Button) findViewById(R.id.id_btn_closelisten);

        mtvrecordTime = (TextView) findViewById(R.id.record_time);
        mivrecordDot = (ImageView) findViewById(R.id.record_dot);
        // showRecordAnim casts the background to AnimationDrawable, so this resource must stay an
        // animation; clearing the image leaves only the background visible.
        mivrecordDot.setBackgroundResource(R.anim.record_anim);
        mivrecordDot.setImageDrawable(null);


        //如果是本地视频，那么不显示那些按钮
        if ("1".equals(islocalplay)) {
            // onTouchEvent also skips the bar toggle for local playback, so the bar stays hidden.
            buttongrouplayouts.setVisibility(View.GONE);
            findViewById(R.id.seekBar1).setVisibility(View.VISIBLE);
        }

        // Hidden from the start; its listener opens RecordPlayListActivity.
        mbtn_arming.setVisibility(View.GONE);


    }

    private void setListener() {
        //录像按钮
        mbtn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = "学安宝录像";
                // getFilePath adds a timestamp to this prefix, and returns "" when external
                // storage is not mounted; the path is only used when recording starts.
                String path = getFilePath(FILE_TYPE_RECORD, fileName);

                // One button toggles recording on and off; mIsRecording holds the current state.
                if (mIsRecording) {
                    strategy.stopLocalRecord();
                    mIsRecording = false;
                    // The message also hides the dot and time views on the UI thread.
                    mUIHandler.sendEmptyMessage(MSG_STOP_RECORD);
                    ((TextView) mbtn_record.findViewById(R.id.textView6)).setText("录像");
                } else {
                    hasRecoreded = true;
                    boolean success = strategy.startLocalRecord(path);
                    // On failure the flag, animation and label stay as they were, so the next tap
                    // tries to start again.
                    if (!success) {
                        Log.e(TAG, "start local record fail.");
                    } else {

                        Log.i(TAG, "start local record success.");
                        showRecordAnim(true);
                        ((TextView) mbtn_record.findViewById(R.id.textView6)).setText("停止");

                        // Set before showRecordTime so the loop's first check already passes.
                        mIsRecording = true;
                        showRecordTime();
                    }
                }
            }

            // Polls every second, so the time display may lag by up to a second and the thread
            // ends within a second after mIsRecording turns false.
            private void showRecordTime() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        while (mIsRecording) {
                            mUIHandler.sendEmptyMessage(MSG_SHOW_RECORD_TIME);
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        });

        //抓拍按钮
        mbtn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = "学安宝拍照";
                String path = getFilePath(FILE_TYPE_CAPTURE, fileName);

                // The strategy decides success, including for the empty path returned when storage
                // is not mounted.
                boolean capturesuccess = strategy.localCapture(path);

                if (capturesuccess) {

                    Log.i(TAG, "Local capture success." + "拍照成功！图片存放在：" + path);
                    Toast.makeText(getApplicationContext(), "拍照成功，图片存放在" + path, Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Local capture fail.");
                }
            }
        });
        //打开监听
        mbtn_openlisten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listening starts on a worker thread, so the buttons switch right away, whatever
                // startAudio later returns.
                startListen();
                mbtn_openlisten.setEnabled(false);
                mbtn_closelisten.setEnabled(true);
            }
        });
        //关闭监听
        mbtn_closelisten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopListen();
                mbtn_closelisten.setEnabled(false);
                mbtn_openlisten.setEnabled(true);

            }
        });
        //开启通话
        mbtn_opentalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTalk();
                mbtn_opentalk.setEnabled(false);
                mbtn_closetalk.setEnabled(true);
            }
        });
        //关闭通话
        mbtn_closetalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTalk();
                mbtn_opentalk.setEnabled(true);
                mbtn_closetalk.setEnabled(false);
            }
        });

        mbtn_arming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayActivity.this, RecordPlayListActivity.class));
            }
        });
        mbtn_disarming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call's return value is not checked; the Toast and button states change after
                // every tap.
                MainApp.getJni().disarming(MainApp.mUserId, 1, "");
                Toast.makeText(getApplicationContext(), "撤防成功", Toast.LENGTH_SHORT).show();

                mbtn_disarming.setEnabled(false);
                mbtn_arming.setEnabled(true);
            }
        });

    }

    /**
     * 开启监听
     */
    private void startListen() {
        new Thread() {
            @Override
            public void run() {
                // The JNI call runs off the UI thread. Its handle goes into MainApp.mAudioHandle
                // so stopListen can close it, and -1 means the device gave no audio.
                HMDefines.OpenAudioParam param = new HMDefines.OpenAudioParam();
                param.channel = mChannelIndex;
                HMDefines.OpenAudioRes res = new HMDefines.OpenAudioRes();
                MainApp.mAudioHandle = MainApp.getJni().startAudio(MainApp.mUserId, param, res);

                if (MainApp.mAudioHandle == -1) {

                    mIsListening = false;

                    Log.e(TAG, "抱歉，该设备不支持音频功能");
                } else {

                    mIsListening = true;
                }
            }
        }.start();
    }

    private void stopListen() {
        // Closes whatever handle startAudio last stored; 0 means success.
        int ret = MainApp.getJni().stopAudio(MainApp.mAudioHandle);
        if (ret != 0) {
            Log.e(TAG, "close the audio fail");
        } else {
            Log.i(TAG, "close the audio success");
        }

        mIsListening = false;
    }

    /**
     * 开启通话功能
     */
    private void startTalk() {
        new Thread() {
            @Override
            public void run() {
                //未打开过华迈视频（如海康摄像头）时没有通道能力，不能对讲
                if (MainApp.mChannelCapacity == null) {
                    return;
                }
                HMDefines.OpenTalkParam param = new HMDefines.OpenTalkParam();
                param.channel = mChannelIndex;
                // The talk settings come from the first entry of the channel capacity array.
                param.audioEncode = MainApp.mChannelCapacity[0].audioCodeType;
                param.sample = MainApp.mChannelCapacity[0].audioSample;
                param.audioChannel = MainApp.mChannelCapacity[0].audioChannel;
                MainApp.mTalkHandle = MainApp.getJni().startTalk(MainApp.mUserId, param);

                // -1 from startTalk means the talk channel did not open.
                mIsTalking = MainApp.mTalkHandle != -1;

            }
        }.start();
    }

    private void stopTalk() {
        // The return value is not checked; mIsTalking is cleared whatever happens.
        MainApp.getJni().stopTalk(MainApp.mTalkHandle);
        mIsTalking = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The scale detector sees every event before the gesture detector. In the matrix, entries
        // 0 and 5 hold the x and y scale and 12 and 13 the x and y offset, as onScale and onScroll
        // use them.
        scaledetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On lift at normal scale the offset is put back to 0 and the view redrawn, so a
            // picture that was moved while zoomed returns to the centre.
            if (isNoScale()) {
                newcurrentmatrix[12] = 0;
                newcurrentmatrix[13] = 0;
                MainApp.getJni().gLResizeMaritx(newcurrentmatrix);
            }
            if (!"1".equals(islocalplay)) {
                // Only a lift with one pointer toggles the bar, and never during local playback.
                if (event.getPointerCount() == 1) {
                    //单指点击时切换按钮栏的显示与隐藏
                    if (buttongrouplayouts.getVisibility() == View.GONE) {
                        buttongrouplayouts.setVisibility(View.VISIBLE);
                    } else {
                        buttongrouplayouts.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The gesture detector receives the event last and supplies the return value.
        return detector.onTouchEvent(event);
    }


    private void openVideo() {
        String sdPath = null;
        // Local file: <external storage>/HMSDKDemo/records/<localplayname>, the same folder
        // getFilePath uses for recordings.
        if ("1".equals(islocalplay)) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            sdPath += File.separator + "HMSDKDemo";
            sdPath += File.separator + FOLDER_NAME_RECORD;
            sdPath += File.separator + localplayname;

            strategy.startLocalPlayback(sdPath);
            // Every second, starting after one second, the seek bar gets a maximum of 100 and the
            // strategy's playback position as progress, so the position reads as a percentage.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    ((SeekBar) findViewById(R.id.seekBar1)).setMax(100);
                    ((SeekBar) findViewById(R.id.seekBar1)).setProgress(strategy.getLocalPlaybackpostion());
                }
            }, 1000, 1000);
        } else {

            // After a fling switch, the earlier camera's dialog is closed before a new one is
            // shown.
            if (pd != null) {
                pd.dismiss();
            }
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("视频正在加载中，请耐心等待...");
            pd.show();


            // The clone() result becomes both the activity's strategy and the new thread's, so the
            // next openVideo clones from it again.
            if (strategy instanceof HMPlayActivityStrategy) {
                //华迈策略时，为新的播放线程复制一份策略
                strategy = strategy.clone();
            }
            MyPlayThread myplayThread = null;
            if (myplayThread == null) {
                // The callback comes from the play thread, so it moves to the UI thread; pd is
                // read when the Runnable runs, which means the dialog showing at that moment is
                // closed.
                myplayThread = new PlayActivity.MyPlayThread(mNodeId, this, new PlayActivity.PlayConnected() {
                    public void afterSuccessConnected() {
                        PlayActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                pd.dismiss();
                            }
                        });

                    }
                }, strategy);
            }
            // Pooled so releaseResources, called from the back press, a failure or a fling, can
            // tell this thread to stop.
            myplayThreadPool.add(myplayThread);
            myplayThread.start();
        }

    }


    /**
     * 提示连接失败，退出播放页面
     */

    public void toTellUserNetError() {
        // Reached after node id "0", or a failed login or stream start of a thread not told to
        // stop. It closes the dialog, finishes, then marks all pooled threads as stopping.
        pd.dismiss();
        ToastUtil.showToast(this, "网络原因，连接视频失败！", 1000);

        finish();
        releaseResources();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Received bytes since onCreate; appMrb is not reset here, so each onStop reports the
        // total since the screen opened. For example 5242880 bytes is sent as "5.000 ".
        int uid = android.os.Process.myUid();

        long appMrb1 = TrafficStats.getUidRxBytes(uid);     // 获取指定uid的接收流量


        long receivedBytes = (appMrb1 - appMrb);
        String netType = "数据网";
        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // netType stays at the mobile-data label unless the Wi-Fi network reports connected.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetworkInfo.isConnected()) {
            netType = "WIFI";
        }


        String url = URLConsts.URL_SUB_TONGJILIULIANG + "?token=" + sid + "&flag=1&nettype=" + netType + "&flow=" + byteToMB(receivedBytes);
        // The report is fire-and-forget: both the error and the response callbacks are empty.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each Timer keeps a thread of its own; both end with the activity.
        timer.cancel();
        scheduleTimer.cancel();
    }

    /**
     * True for two seconds after a first back press; a second press inside that window leaves.
     */
    private boolean issecond = false;

    /**
     * First press shows a hint and arms issecond, and a task on the shared timer clears it 2000 ms
     * later. A second press is refused while recording. Otherwise it stops local playback and
     * cancels the timer, which also ends the seek-bar task, or releases the camera threads once
     * through exitPlayActivity, and then finishes.
     */
    public void onBackPressed() {

        if (issecond) {

            if (mIsRecording) {
                ToastUtil.showToast(this, "请关闭录像后再退出！", 2000);
            } else {
                if ("1".equals(islocalplay)) {
                    strategy.stopLocalPlayback();
                    timer.cancel();

                } else {
                    if (!mIfExit) {
                        exitPlayActivity();
                    }
                }
                finish();
            }

        } else {
            ToastUtil.showToast(this, "再按一次退出视频监控", 1000);
            issecond = true;
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    issecond = false;
                }
            }, 2000);
        }

    }


    /**
     * exit the player activity
     */
    private void exitPlayActivity() {
        // Set first, so a later back press finds the release already started.
        mIfExit = true;

        // The pool is released on a worker thread, where setStoping may call the strategy's
        // release, while the screen finishes at once.
        new Thread() {
            @Override
            public void run() {
                releaseResources();
            }
        }.start();
        backtoDeviceList();
    }

    private void backtoDeviceList() {
        finish();
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Each thread only has its flag set, and its media freed if it is already playing. A
        // thread still logging in finishes by itself and releases in afterLogin, so the list can
        // be emptied straight away.
        for (int i = 0; i < myplayThreadPool.size(); i++) {
            myplayThreadPool.get(i).setStoping();

        }
        myplayThreadPool.clear();
    }

    /**
     * Seconds become milliseconds and are formatted in GMT, so the zone adds no offset; for
     * example 3725 gives "01:02:05". HH wraps after 24 hours.
     */
    public static String Duration2Time(int duration) {
        long ms = duration * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(ms);
    }

    /**
     * 显示或停止录像动画
     *
     * @param isStart ture :显示； false:停止
     */
    private void showRecordAnim(boolean isStart) {
        // The cast needs the background that initView set; the time text and the dot are shown and
        // hidden together.
        AnimationDrawable animator = (AnimationDrawable) mivrecordDot.getBackground();
        if (isStart) {
            mtvrecordTime.setVisibility(View.VISIBLE);
            mivrecordDot.setVisibility(View.VISIBLE);
            animator.start();
        } else {
            mtvrecordTime.setVisibility(View.GONE);
            mivrecordDot.setVisibility(View.GONE);
            animator.stop();
        }
    }

    /**
     * 获取文件存放目录，若为录像、抓拍则返回的文件目录为“xxx/HMSDKDemo/xxx/...”;
     * 每次调用本方法均获取录像、抓拍文件存放目录，方便演示，不推荐实际使用。
     *
     * @param fileType 文件类型(录像、抓拍)
     * @param fileName 文件名
     * @return 返回文件存放路径, 外存不存在返回空("")
     */
    private static String getFilePath(int fileType, String fileName) {

        // Stays "" when external storage is not mounted; callers pass it to the strategy
        // unchanged.
        String path = "";
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {

            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            path = sdPath + File.separator + "HMSDKDemo";


            // An unknown type leaves the path at the HMSDKDemo folder itself.
            switch (fileType) {
                case FILE_TYPE_RECORD:
                    path += File.separator + FOLDER_NAME_RECORD;
                    break;

                case FILE_TYPE_CAPTURE:
                    path += File.separator + FOLDER_NAME_CAPTURE;
                    break;

                case FILE_TYPE_LOG:
                    path += File.separator + FOLDER_NAME_LOG;
                    break;

                default:
                    break;
            }
            //文件目录不存在时创建
            File f = new File(path);
            // Only the folder is created, before the file name is appended; the return value of
            // mkdirs is ignored.
            if (!f.exists()) {
                f.mkdirs();
            }

            // A 12-digit stamp, two digits each for year, month, day, hour, minute and second, is
            // appended to the prefix with no separator; recordings get no extension, snapshots
            // ".jpg" and logs ".txt".
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String localTime = formatter.format(curDate);
            String filename = fileName + localTime;

            switch (fileType) {
                case FILE_TYPE_RECORD:
                    path += File.separator + filename;
                    break;

                case FILE_TYPE_CAPTURE:
                    path += File.separator + filename + ".jpg";
                    break;

                case FILE_TYPE_LOG:
                    path += File.separator + filename + ".txt";
                    break;

                default:
                    break;
            }
        }

        return path;
    }


    /**
     * Time of the last matrix update from a scroll or scale event, used by the 300 ms throttle.
     */
    private long lasttimemove = 0;
    private int currentwidth = -1, currentheight = -1;
    private int newcurrentwidth, newcurrentheight;
    /**
     * newcurrentmatrix is what gets drawn; currentmatrix is its copy taken at the start of each
     * gesture, so scale and offset are computed from that start and not added up event by event.
     */
    private float[] newcurrentmatrix = {1f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 1f, 0, 0f, 0f, 0, 1f};
    private float[] currentmatrix = {1f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 1f, 0, 0f, 0f, 0, 1f};

    /**
     * Counts the updates deferred in a row; the sixth is drawn at once and the count starts again.
     */
    private transient long huluecount = 0;
    private transient Timer scheduleTimer = new Timer();

    public boolean onDown(MotionEvent e) {
        // Every new touch starts from the matrix as drawn now.
        System.arraycopy(newcurrentmatrix, 0, currentmatrix, 0, currentmatrix.length);
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Dragging moves the picture only while zoomed; at normal scale onTouchEvent keeps it
        // centred.
        if (!isNoScale()) {
            // The offset is the whole distance from the gesture start, in raw pixels divided by
            // 1000. Dragging 200 px right gives offsetX -0.2, so the x offset grows by 0.2;
            // dragging 200 px down gives offsetY -0.2, so the y offset shrinks by 0.2.
            float offsetX = (e1.getRawX() - e2.getRawX()) / 1000f;
            float offsetY = (e1.getRawY() - e2.getRawY()) / 1000f;
            newcurrentmatrix[12] = currentmatrix[12]
                    - offsetX;

            newcurrentmatrix[13] = currentmatrix[13]
                    + offsetY;
            //连续快速移动时延迟刷新，避免频繁调用底层
            scheduleTimer.cancel();
            scheduleTimer = new Timer();
            huluecount++;
            if (System.currentTimeMillis() - lasttimemove <= 300 && huluecount <= 5) {
                scheduleTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        MainApp.getJni().gLResizeMaritx(newcurrentmatrix);
                    }
                }, 300);
            } else {
                huluecount = 0;
                MainApp.getJni().gLResizeMaritx(newcurrentmatrix);
            }
            lasttimemove = System.currentTimeMillis();

        }
        return false;
    }

    public boolean isNoScale() {
        // True only when both scale entries are exactly 1; onScale clamps to 1f, so zooming back
        // out returns to exactly this state.
        return !(newcurrentmatrix[0] != 1f || newcurrentmatrix[5] != 1f);
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Switching camera needs normal scale and a camera list; while zoomed a fling does
        // nothing.
        if (!isNoScale() || schoolMap == null) {

        } else {
            int deviceCount = 0;
            if (schoolMap != null) {
                deviceCount = DeviceActivity.mListData.size();
            }
            boolean needchange = false;
            //这里实现滑动，需要右滑动，切换上一个，左滑动，切换到下一个
            if (velocityX < -3000) {
                if (location == schoolMap.size() - 1) {

                    Toast.makeText(play, "已经是最后一个!", Toast.LENGTH_SHORT).show();

                } else {
                    location++;
                    needchange = true;
                    ToastUtil.showToast(this, "切换到下一个视频", 1000);
                }


            } else if (velocityX > 3000) {
                if (location <= 0) {

                    Toast.makeText(play, "已经是第一个!", Toast.LENGTH_SHORT).show();
                } else {
                    location--;
                    needchange = true;

                    ToastUtil.showToast(this, "切换到上一个视频", 1000);
                }

            }

            if (needchange) {
                try {

                    JSONObject oneCameraNodeData = null;
                    // The camera is matched by "name" between schoolMap and
                    // DeviceActivity.videonodeids, and the first match wins; with no match nothing
                    // is released or reopened.
                    for (int i = 0; i < DeviceActivity.videonodeids.size(); i++) {
                        JSONObject jsonObject = DeviceActivity.videonodeids.get(i);
                        if (jsonObject.getString("name").equals(schoolMap.get(location).get("name"))) {
                            oneCameraNodeData = jsonObject;
                            break;
                        }
                    }


                    if (oneCameraNodeData != null) {
                        // The running threads are told to stop before mNodeId and strategy change,
                        // because each thread keeps its own strategy for the release.
                        releaseResources();

                        mNodeId = oneCameraNodeData.getString("id");
                        // The next camera plays through the strategy of its own devicetype, as from
                        // the camera list.
                        strategy.hideVideoView();
                        // devicetype "1" selects HK_STRATEGY and any other value, including a
                        // missing key (optString returns ""), selects HM_STRATEGY.
                        strategy = PlayActivityStrategyFactory.getOneNewStrategy(this, "1".equals(oneCameraNodeData.optString("devicetype"))
                                ? PlayActivityStrategyFactory.HK_STRATEGY : PlayActivityStrategyFactory.HM_STRATEGY);
                        strategy.showVideoView();

                        ((TextView) findViewById(R.id.videoname)).setText(oneCameraNodeData.getString("name"));
                        // Opens the new node exactly as onCreate did: a new dialog, and for HM a
                        // clone and a new pooled thread.
                        openVideo();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return false;
    }

    public boolean onScale(ScaleGestureDetector detector) {

        // Scale is the gesture-start scale times the detector's factor, clamped at 1: a start of 2
        // and a factor of 0.4 give 0.8, so 1 is used.
        newcurrentmatrix[0] = Math.max(1f, currentmatrix[0] * detector.getScaleFactor());
        newcurrentmatrix[5] = Math.max(1f, currentmatrix[5] * detector.getScaleFactor());
        // Throttled the same way as onScroll, sharing lasttimemove, huluecount and scheduleTimer.
        huluecount++;

        scheduleTimer.cancel();
        scheduleTimer = new Timer();
        if (System.currentTimeMillis() - lasttimemove <= 300 && huluecount <= 5) {
            scheduleTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    MainApp.getJni().gLResizeMaritx(newcurrentmatrix);
                }
            }, 300);
        } else {
            huluecount = 0;
            MainApp.getJni().gLResizeMaritx(newcurrentmatrix);
        }
        lasttimemove = System.currentTimeMillis();


        return false;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Takes the start snapshot and returns true so the detector keeps sending onScale for this
        // pinch.
        System.arraycopy(newcurrentmatrix, 0, currentmatrix, 0, currentmatrix.length);
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * One thread per opened stream. isstoping can be set from another thread while login or stream
     * start is still running, and afterLogin checks it both before and after opening. A thread told
     * to stop reports no failure, so it leaves the next video's dialog and the activity alone.
     */
    static class MyPlayThread extends Thread {
        boolean isstoping = false;
        private String mNodeId = "0";
        private PlayActivity playActivity;
        private PlayActivity.PlayConnected connected;
        /**
         * These two flags tell strategy.releaseResources how much to undo: the login, the playing
         * stream, or both.
         */
        private boolean mIfLogin = false;
        boolean mIsPlaying = false;

        IPlayActivityStrategy strategy;

        MyPlayThread(String mNodeId, PlayActivity playActivity, PlayActivity.PlayConnected playconnected, IPlayActivityStrategy strategy) {
            this.strategy = strategy;
            this.mNodeId = mNodeId;
            this.playActivity = playActivity;
            connected = playconnected;
        }

        public void run() {
            super.run();
            // With MainApp.mIsUserLogin false the thread returns at once, with no login and no
            // callback.
            if (MainApp.mIsUserLogin) {

                if ("0".equals(mNodeId)) {
                    playActivity.toTellUserNetError();
                } else {
                    Log.e("ddcc", "" + mNodeId);
                    // The outcome arrives through the callback; a failure is reported only if the
                    // thread has not been told to stop.
                    strategy.loginEx(mNodeId, new Callback() {

                        @Override
                        public void callback(boolean success, String returnstr) {
                            if (success) {
                                afterLogin();
                            } else if (!isstoping) {
                                playActivity.toTellUserNetError();
                            }
                        }
                    });

                }

            }
        }

        /**
         * 登录成功后的操作,打开通道流播放
         */
        private void afterLogin() {

            // Set before the stop check, so a release done from here also undoes the login.
            mIfLogin = true;
            //已被要求停止时不再打开视频流，直接释放
            if (isstoping) {
                releaseResources();

            } else {
                // The stream is opened only after a successful login; the dialog is closed only
                // through connected.
                boolean startingsuccess = strategy.videoStarting();
                if (!startingsuccess) {
                    mIsPlaying = false;
                    //已被要求停止时失败不再提示，也不关闭页面
                    if (!isstoping) {
                        playActivity.toTellUserNetError();
                    }

                } else {
                    mIsPlaying = true;
                    //启动播放期间被要求停止时，释放刚打开的播放
                    if (isstoping) {
                        releaseResources();

                    } else {
                        if (connected != null) {
                            connected.afterSuccessConnected();
                        }
                    }

                }
            }


        }

        /**
         * If the stream is already playing it is released now; otherwise afterLogin sees the flag
         * and releases when login ends.
         */
        void setStoping() {
            isstoping = true;
            if (mIsPlaying) {
                releaseResources();
            }
        }

        private void releaseResources() {

            //清理播放窗口
            strategy.releaseResources(mIsPlaying, mIfLogin, this);

            System.out.println("执行了关闭视频操作：");

        }
    }

    /**
     * afterSuccessConnected runs on the play thread once a stream has started and the thread is
     * not stopping; the implementation must move to the UI thread itself, as openVideo's does.
     */
    interface PlayConnected {
        void afterSuccessConnected();
    }

}
