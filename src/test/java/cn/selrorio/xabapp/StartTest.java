/*
 * Starts the app from its splash screen in Robolectric and checks the tab screen that it brings
 * up, reading the tab host through the static field FrameHelperActivity.tabhost.
 */
package cn.selrorio.xabapp;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import antelope.app.FrameHelperActivity;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Brings the stub server up at its seed data and points the app at it before each test.
        TestSupport.server();
    }

    @Test
    public void launcherShowsTheTabScreen() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TabHost tabs = FrameHelperActivity.tabhost;
        assertTrue(tabs.getTabWidget().getTabCount() > 0);
        assertTrue(TestSupport.screen(a).contains("会话"));
    }

    @Test
    public void conversationTabAsksForLoginWhenNobodyIsLoggedIn() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Selecting the conversation tab by its tag, which is the class name, should start
        // LoginActivity, read back as the next started activity.
        FrameHelperActivity.tabhost.setCurrentTabByTag(cn.selrorio.xabapp.activity.Conversation.class.getName());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
