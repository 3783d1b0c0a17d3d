/*
 * Stand-in for the event bus library (cn.event.bus.BusHelper): an in-process bus.
 * Subscribers are Handlers; post hands each registered Handler its own copy of the message,
 * with the event number as its what.
 */
package cn.event.bus;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class BusHelper {

    private static final BusHelper INSTANCE = new BusHelper();

    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static BusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Handler handler) {
        handlers.addIfAbsent(handler);
    }

    public void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public void post(int what, Message msg) {
        for (Handler handler : handlers) {
            Message copy = Message.obtain(msg);
            copy.what = what;
            copy.setTarget(handler);
            copy.sendToTarget();
        }
    }
}
