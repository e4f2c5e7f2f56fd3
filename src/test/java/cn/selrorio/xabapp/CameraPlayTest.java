/*
 * Drives PlayActivity under Robolectric against the test server. Each test reaches the player
 * through CameraTest's helpers: open the camera list as teacher1, tap a row by name, then build
 * PlayActivity from the intent that tap started. The tests then press buttons, send synthetic
 * touches and flings, and check toasts, view state and static fields on MainApp and PlayActivity.
 * setUp starts the server through TestSupport and mounts external storage. tearDown destroys the
 * list that CameraTest keeps in its static field, so play() must open the list through CameraTest
 * for that cleanup to reach it.
 */
package cn.selrorio.xabapp;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.selrorio.xabapp.activity.RecordPlayListActivity;
import dorlarex.demo.MainApp;
import dorlarex.demo.PlayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's controls on a Huamai camera, and a recording listed in RecordPlayListActivity and played back. */
@RunWith(RobolectricTestRunner.class)
public class CameraPlayTest {

    @Before
    public void setUp() throws Exception {
        // Mounted storage lets capture and record write their files; the recording test switches
        // it to removed for a while to see both fail.
        TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // CameraTest.open left its DeviceActivity controller in a static field; closing it here
        // stops that screen before the next test opens another.
        CameraTest.close();
    }

    /** Opens the camera from teacher1's list and waits until its loading dialog closes. */
    private static PlayActivity play(String camera) throws Exception {
        // With starts set to true, tap waits until the list has started something, so i is the
        // player intent and not null.
        Intent i = CameraTest.tap(CameraTest.open("teacher1", null), camera, true);
        PlayActivity p = Robolectric.buildActivity(PlayActivity.class, i).setup().get();
        // The player shows a loading dialog while the SDK connects; once it is dismissed, the
        // player has either played or finished itself, and the next assertion tells which.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(p.isFinishing());
        return p;
    }

    /**
     * Builds one finger per x value, with pointer ids 0..n-1, all at y 150, and dispatches it
     * through the activity. For example, touch(p, ACTION_MOVE, 50, 450) sends two fingers at
     * (50,150) and (450,150).
     */
    private static void touch(PlayActivity p, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 150;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are equal; the arguments after coords are meta state 0, button state
        // 0, x and y precision 1, device 0 and edge flags 0, then touchscreen source and flags 0.
        p.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void playerCapturesTurnsSoundAndTalkOnAndOffZoomsAndDisarms() throws Exception {
        PlayActivity p = play("阳光小学一年级1班");
        p.findViewById(R.id.id_btn_capture).performClick();
        String shot = ShadowToast.getTextOfLatestToast();
        assertTrue(shot, shot.startsWith("拍照成功，图片存放在"));
        // The success prefix is 10 characters, so substring(10) leaves the file path; a nonzero
        // length shows the image was really written.
        assertTrue(new File(shot.substring(10)).length() > 0);

        // Resetting both handles to -1 lets the wait below tell when the listen and talk calls
        // have produced new ones.
        MainApp.mAudioHandle = -1;
        MainApp.mTalkHandle = -1;
        p.findViewById(R.id.id_btn_openlisten).performClick();
        p.findViewById(R.id.id_btn_opentalk).performClick();
        // Both open buttons turn disabled as soon as they are clicked, before the handles arrive.
        assertFalse(p.findViewById(R.id.id_btn_openlisten).isEnabled());
        assertFalse(p.findViewById(R.id.id_btn_opentalk).isEnabled());
        TestSupport.waitFor(() -> MainApp.mAudioHandle != -1 && MainApp.mTalkHandle != -1);
        p.findViewById(R.id.id_btn_closelisten).performClick();
        p.findViewById(R.id.id_btn_closetalk).performClick();
        assertTrue(p.findViewById(R.id.id_btn_openlisten).isEnabled());
        assertTrue(p.findViewById(R.id.id_btn_opentalk).isEnabled());
        assertFalse(p.findViewById(R.id.id_btn_closetalk).isEnabled());

        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT (8) puts pointer index 1 into the action, so
        // these POINTER_DOWN and POINTER_UP events refer to the second finger.
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pinch outward: the fingers start 300 apart (100 and 400), move to 400 apart (50 and
        // 450), then 500 apart (0 and 500). Afterwards the picture is expected to be scaled.
        touch(p, MotionEvent.ACTION_DOWN, 100);
        touch(p, MotionEvent.ACTION_POINTER_DOWN | (1 << second), 100, 400);
        touch(p, MotionEvent.ACTION_MOVE, 50, 450);
        touch(p, MotionEvent.ACTION_MOVE, 0, 500);
        touch(p, MotionEvent.ACTION_POINTER_UP | (1 << second), 0, 500);
        touch(p, MotionEvent.ACTION_UP, 0);
        assertFalse(p.isNoScale());
        View buttons = p.findViewById(R.id.buttongrouplayouts);
        // After the gesture the button group is hidden; a single tap at x 10 makes it visible
        // again.
        assertEquals(View.GONE, buttons.getVisibility());
        touch(p, MotionEvent.ACTION_DOWN, 10);
        touch(p, MotionEvent.ACTION_UP, 10);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        p.findViewById(R.id.id_btn_disarming).performClick();
        assertEquals("撤防成功", ShadowToast.getTextOfLatestToast());
        assertFalse(p.findViewById(R.id.id_btn_disarming).isEnabled());
        p.onBackPressed();
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    /** Swipes go through the school's cameras, each played by its own SDK; those swiped past, even one that fails, close nothing. */
    @Test
    public void swipesPlayTheSchoolsCamerasAndLeaveThoseSwipedPast() throws Exception {
        PlayActivity p = play("阳光小学一年级1班");
        List<Object> threads = new ArrayList<>();
        // The lock is held for all six flings, so the player threads they start all queue up.
        // threads collects every thread the pool held after each fling, repeats included, while
        // the pool itself keeps only one.
        synchronized (MainApp.class) { // the Huamai players wait here before their login
            // Four flings at -4000 then two at +4000 leave a net of two steps forward from the
            // starting camera.
            for (int v : new int[] {-4000, -4000, -4000, -4000, 4000, 4000}) { // on to 操场 (offline), back to 一年级2班
                p.onFling(null, null, v, 0);
                threads.addAll(PlayActivity.myplayThreadPool);
            }
            assertEquals(1, PlayActivity.myplayThreadPool.size());
        }
        // Joining after the lock is released lets every queued thread run to its end, including
        // those for cameras swiped past, before the screen is checked.
        for (Object t : threads) {
            ((Thread) t).join();
        }
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(p.isFinishing());
        assertTrue(TestSupport.screen(p).contains("阳光小学一年级2班"));
        // One more forward fling moves on from the second class and must play through to the
        // success toast.
        p.onFling(null, null, -4000, 0);
        TestSupport.waitForToast("播放成功！");
        assertTrue(TestSupport.screen(p).contains("阳光小学大门口"));
        assertFalse(p.isFinishing());
    }

    @Test
    public void recordingIsListedAndPlayedBackLocally() throws Exception {
        RecordPlayListActivity list = Robolectric.buildActivity(RecordPlayListActivity.class).setup().get();
        // No recording has been made yet, so the recordings list starts with no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.publicListView)).getCount());

        PlayActivity p = play("阳光小学一年级2班");
        TextView label = p.findViewById(R.id.textView6);
        // With storage removed, capture shows the failure toast and the record click leaves the
        // label at its idle text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        p.findViewById(R.id.id_btn_capture).performClick();
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.id_btn_record).performClick();
        assertEquals("录像", label.getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        p.findViewById(R.id.id_btn_record).performClick();
        assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
        assertEquals("停止", label.getText().toString());
        final TextView time = p.findViewById(R.id.record_time);
        // record_time counts up while recording; reaching one second shows the recording is
        // running.
        TestSupport.waitFor(() -> "00:00:01".equals(time.getText().toString()));
        p.onBackPressed();
        p.onBackPressed();
        // Two back presses while recording only bring a toast asking to stop the recording first;
        // the player stays open.
        TestSupport.waitForToast("请关闭录像后再退出！");
        assertFalse(p.isFinishing());
        p.findViewById(R.id.id_btn_record).performClick();
        String saved = ShadowToast.getTextOfLatestToast();
        // The stop prefix is 11 characters, so substring(11) below yields the saved path; the file
        // must end in .hmv.
        assertTrue(saved, saved.startsWith("停止录像，视频存放在：") && saved.endsWith(".hmv"));
        TestSupport.waitFor(() -> time.getVisibility() == View.GONE);
        assertEquals("录像", label.getText().toString());

        list = Robolectric.buildActivity(RecordPlayListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.publicListView);
        // populateItems makes the ListView create its row views so that screen() can read their
        // texts.
        shadowOf(rows).populateItems();
        String name = new File(saved.substring(11)).getName();
        // The screen shows the list title, then the one row named after the new file.
        assertEquals(Arrays.asList("回放列表", name), TestSupport.screen(list));
        shadowOf(rows).performItemClick(0);
        // last returns the intent the item click started; the local player hides the live controls
        // and must play through to progress 100.
        PlayActivity local = Robolectric.buildActivity(PlayActivity.class, CameraTest.last(list)).setup().get();
        assertEquals(View.GONE, local.findViewById(R.id.buttongrouplayouts).getVisibility());
        assertTrue(TestSupport.screen(local).contains(name));
        final SeekBar progress = local.findViewById(R.id.seekBar1);
        TestSupport.waitFor(() -> progress.getProgress() == 100);
    }
}
