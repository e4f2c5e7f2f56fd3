package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Mob's SMS verification SDK (cn.smssdk.SMSSDK), which no registry serves: it sends no SMS.
 * getVerificationCode "sends" the code for the phone, which is the phone's last four digits (also logged);
 * submitVerificationCode accepts exactly the code last sent to that phone and tells every registered
 * EventHandler afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone), otherwise RESULT_ERROR.
 */
public class SMSSDK {

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> sent = new HashMap<String, String>();

    public static void getVerificationCode(String country, String phone) {
        String code = phone.substring(Math.max(0, phone.length() - 4));
        sent.put(country + phone, code);
        Log.i("SMSSDK", "verification code for " + phone + ": " + code);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean ok = code != null && code.equals(sent.get(country + phone));
        for (EventHandler h : new ArrayList<EventHandler>(handlers)) {
            h.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, ok ? RESULT_COMPLETE : RESULT_ERROR,
                    ok ? phone : new Throwable("验证码错误"));
        }
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }
}
