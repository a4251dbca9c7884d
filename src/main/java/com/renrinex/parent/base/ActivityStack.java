/*
 * Keeps a process-wide stack of open activities behind one shared instance. Activities can be
 * registered, finished one at a time, or all finished at once.
 */
package com.renrinex.parent.base;

import android.support.v7.app.AppCompatActivity;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance = new ActivityStack();
    private ActivityStack(){}
    public static ActivityStack getScreenManager(){
        return instance;
    }//这是个单例模式，全局只会有一个

    private static Stack<AppCompatActivity> mActivityStack = new Stack<AppCompatActivity>();

    /**
     * Finishes the given activity even when it is not on top, then removes it; null is ignored.
     */
    public void popActivity(AppCompatActivity activity){
        if (activity!=null){
            activity.finish();
            mActivityStack.remove(activity);
        }
    }

    public void pushActivity(AppCompatActivity activity){ mActivityStack.add(activity); }

    public void clearAllActivity() {
        while (!mActivityStack.isEmpty()) {
            AppCompatActivity activity = mActivityStack.pop();
            if (activity!=null) activity.finish();
        }
    }
}
