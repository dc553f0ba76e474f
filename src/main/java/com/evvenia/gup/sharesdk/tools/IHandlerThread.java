/*
 * Runs start and stop requests on a background looper thread of its own. The constructor starts a
 * HandlerThread and binds a Handler to it, with this object as the callback. The start and stop
 * methods post messages to that Handler, and handleMessage dispatches them on that thread in the
 * order they were posted.
 */
package com.evvenia.gup.sharesdk.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.quadania.mobileappsdk.log.GiantSDKLog;

public abstract class IHandlerThread implements Handler.Callback {
    // thread msg
    public static final int MSG_START = 1;
    public static final int MSG_STOP = 2;

    protected final Handler handler;
    public IHandlerThread() {
        // init handler
        HandlerThread thread = new HandlerThread("MarsHandler");
        thread.start();
        // Passing this as the callback makes handleMessage run on the new thread's looper, not on
        // the thread that created the object or posted the message.
        handler = new Handler(thread.getLooper(), this);
    }

    public void startThread() {
        System.out.println("MarsHandlerThread startThread");
        startThread(0,0,null);
    }

    /**
     * This can be called from any thread; arg1, arg2 and obj reach onStart unchanged.
     */
    public void startThread(int arg1, int arg2, Object obj) {
        Message msg = new Message();
        msg.what = MSG_START;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void stopThread() {
        System.out.println("MarsHandlerThread stopThread");
        stopThread(0,0,null);
    }

    public void stopThread(int arg1, int arg2, Object obj) {
        Message msg = new Message();
        msg.what = MSG_STOP;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                GiantSDKLog.getInstance().d("handleMessage start msg:"+msg.what);
                onStart(msg);
                break;
            case MSG_STOP:
                GiantSDKLog.getInstance().d("stop msg:"+msg.what);
                onStop(msg);
                break;
            default:
                break;
        }
        return false;
    }

    protected abstract void onMessage(Message msg);
    /**
     * 开始后的操作，这里应该开始数据监听
     */
    protected void onStart(Message msg) {

    }
    /**
     * 停止后的操作，这里可以释放数据等资源
     */
    protected void onStop(Message msg) {

    }
}
