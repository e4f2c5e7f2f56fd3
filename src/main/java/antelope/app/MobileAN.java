package antelope.app;

import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

public class MobileAN extends Application {

    public static class RunnableRuntime implements Runnable {

        private MobileAN app;

        public RunnableRuntime(MobileAN app) {
            super();
            this.app = app;
        }

        @Override
        public void run() {
            app.mAppRuntime = new ANAppInterface();
        }

    }

    public static final MobileAN sMobileAN = new MobileAN();


    private volatile AtomicInteger mRuntimeState = new AtomicInteger(1);
    private Thread runablethread;
    private volatile ANAppInterface mAppRuntime;


    /*
     * Starts the runtime initialisation if it has not begun yet and returns
     * the current runtime, which may still be null while the thread runs.
     */
    public ANAppInterface waitAppRuntime(BaseActivity baseActivity) {

        if (mRuntimeState.get() == 1) {
            doInit();
        }

        return mAppRuntime;
    }


    public final void doInit() {

        if (mRuntimeState.compareAndSet(1, 2)) {
            Runnable mRunnable = new RunnableRuntime(this);
            runablethread = new Thread(mRunnable);
            runablethread.start();
        }
    }
}
