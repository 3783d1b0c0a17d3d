/*
 * Stand-in for the event bus library's message factory (cn.event.bus.MessageHelper):
 * wraps an object in an android.os.Message for BusHelper.post.
 */
package cn.event.bus;

import android.os.Message;

public class MessageHelper {

    public static Message obtain(Object obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        return msg;
    }
}
