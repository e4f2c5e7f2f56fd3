/*
 * Process entry point: stores the application Context in a static field, then starts the startup
 * steps, which can already reach it through getContext.
 */
package antelope.app;

import android.content.Context;

import antelope.app.startup.director.StartupDirector;

/**
 * 应用程序入口：保存全局Context，并在启动时执行启动步骤。
 */
public class BaseApplicationImpl extends MobileAN {

    /**
     * Null until onCreate runs; NotificationAdapter reads it directly.
     */
    public static Context applicationContext;

    public static Context getContext() {
        return applicationContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        StartupDirector.initStartupDirector().beginInitSteps();
    }
}
