/*
 * Turns raw JSON responses into callbacks for a shared list of listeners. Subclasses pass each
 * finished request to onRequestFinish or onRequestAll, or a network failure to onRequestFail.
 * These read the integer "code" field and then call either onSuccessUpdate or onFailed on every
 * registered listener, tagged with the caller's type string. The listener list is guarded by
 * synchronizing on the list itself, so registration, removal, clearing and notification never
 * interleave.
 */
package com.valreno.douxue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractManager {
    /**
     * Each listener gets both callbacks. The type argument echoes the string the subclass passed
     * in, so one listener can tell requests apart.
     */
    public interface OnDataListener {
        void onSuccessUpdate(String type, Object data);

        void onFailed(String type, String reason);
    }

    protected List<OnDataListener> mListeners = new ArrayList<OnDataListener>();

    /**
     * Code 0 forwards only the "data" member, which may be an object, array, primitive or null
     * when absent; any other code forwards the "msg" text. A body that is not JSON or has no
     * "code" throws JSONException and becomes a fixed failure message.
     */
    protected void onRequestFinish(String type, String json) {
        try {
            JSONObject ret = new JSONObject(json);
            if (ret.getInt("code") == 0) {
                notifyDataChanged(type, ret.opt("data"));
            } else {
                //接口调用失败
                String msg = ret.optString("msg");
                notifyFailed(type, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailed(type, "数据异常");
        }
    }

    /**
     * Unlike onRequestFinish, success forwards the whole response string rather than its data
     * member, and failure reads "message" instead of "msg".
     */
    protected void onRequestAll(String type, String json) {
        try {
            JSONObject ret = new JSONObject(json);
            if (ret.getInt("code") == 0) {
                notifyDataChanged(type, json);
            } else {
                notifyFailed(type, ret.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailed(type, "数据异常");
        }
    }

    protected void onRequestFail(String type) {
        notifyFailed(type, "网络不可用");
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per event.
     */
    public void registeListener(OnDataListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unRegisteListener(OnDataListener listener) {
        synchronized (mListeners) {
            if (listener != null && mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Listeners run on the calling thread while the lock is held. A callback must not register or
     * unregister listeners, because the list is being iterated.
     */
    protected void notifyDataChanged(String type, Object data) {
        synchronized (mListeners) {
            for (OnDataListener listener : mListeners) {
                if (listener != null) {
                    listener.onSuccessUpdate(type, data);
                }
            }
        }
    }

    protected void notifyFailed(String type, String reason) {
        synchronized (mListeners) {
            for (OnDataListener listener : mListeners) {
                if (listener != null) {
                    listener.onFailed(type, reason);
                }
            }
        }
    }

    /**
     * Clears under the list lock that register and notify use.
     */
    public void release() {
        if (mListeners != null)
            synchronized (mListeners) {
                mListeners.clear();
            }
    }
}
