/*
 * A process-wide singleton that tracks activities in a static stack. push records non-null
 * activities, getTop returns the most recent one, and pop finishes an activity and then drops it.
 * popAll repeats pop on the top until the stack is empty.
 */
package com.sytelix.smms.utils;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

@SuppressWarnings("all")
public class CustActivityManager {
    private final String TAG = getClass().getSimpleName();
    private static CustActivityManager mInstance = new CustActivityManager();
    /**
     * Created lazily by the first push; until then, every read method returns null or does
     * nothing.
     */
    private static Stack<Activity> mActivityStack = null;

    public static CustActivityManager getActivityManager() {
        return mInstance;
    }

    public void push(Activity activity) {
        if (null == mActivityStack) {
            mActivityStack = new Stack<>();
        }

        if (activity != null) {
            Log.d(TAG, "_____push acitivty:" + activity);
            mActivityStack.add(activity);
        }
    }

    public Activity getTop() {
        if (null != mActivityStack && mActivityStack.size() > 0) {
            return mActivityStack.lastElement();
        }
        return null;
    }
    public void pop(Activity activity) {
        if (null != mActivityStack && mActivityStack.size() > 0) {
            if (activity != null) {
                // The activity is finished only if it is non-null and the stack is non-empty; an
                // activity that was never pushed is still finished.
                activity.finish();
                Log.d(TAG, "_____pop activity:" + activity);
                mActivityStack.remove(activity);
            }
        }
    }

    public void popAll() {
        if (null != mActivityStack) {
            // Each pass finishes and removes the current top entry, so the size drops by one per
            // iteration and the loop ends when the stack is empty.
            while (mActivityStack.size() > 0) {
                pop(getTop());
            }
        }
    }

    public void printStack() {
        if (null != mActivityStack) {
            Log.w(TAG, "---- printStack start ----");
            // Prints the entries from oldest to newest, in insertion order.
            for (Activity activity : mActivityStack) {
                LogUtil.w(TAG + activity);
            }

            Log.w(TAG, "---- printStack end ----");
        }
    }
}
