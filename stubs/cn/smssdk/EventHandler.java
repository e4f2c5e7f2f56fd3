package cn.smssdk;

/** Stand-in for Mob's SMS SDK callback (cn.smssdk.EventHandler); see SMSSDK. */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
