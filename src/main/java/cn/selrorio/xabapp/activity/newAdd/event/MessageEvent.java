/*
 * Immutable EventBus message carrying one event string, which subscribers compare against known
 * codes.
 */
package cn.selrorio.xabapp.activity.newAdd.event;

/**
 * EventBus事件：如"mj0"、"cl0"、"bj0"表示对应的新消息已查看
 */
public class MessageEvent {
    private String event;

    public MessageEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
