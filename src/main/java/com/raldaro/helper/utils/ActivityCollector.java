/*
 * Keeps one static list of the app's activities so that any code can finish all of them, those
 * with a given class name, or all but one. Activities join through addActivity and leave through
 * removeActivity. Each finishing method goes through destroyActivity, which calls finish only on
 * an activity that is not already finishing. Only destoryAllExceptSelf also drops the finished
 * entries from the list.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.util.Log;

import com.raldaro.helper.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于管理所有Activity.
 */
public class ActivityCollector {
    /**
     * Shared by the whole process. removeActivity takes any Activity and removes the first entry
     * equal to it.
     */
    public static List<BaseActivity> activities = new ArrayList<BaseActivity>();
    public static Activity IndexActivity;

    /**
     * 把activity添加到Activity容器
     *
     * @param mActivity
     */
    public static void addActivity(BaseActivity mActivity) {
        activities.add(mActivity);
    }

    /**
     * 把activity从容器中移除
     *
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
    /**
     * 销毁指定的Activity
     */
    public static void destroyActivity(Activity activity) {
        // The isFinishing check makes repeat calls on the same activity do nothing.
        if (!activity.isFinishing()) {
            Log.v("ActivityCollector", "isFinishing  " + activity);
            activity.finish();
        }
    }

    /**
     * 销毁所有Activity
     */
    public static void destoryAllActivity() {


        // Finishes every entry but leaves them all in the list.
        for (Activity tempActivity : activities) {
            AbLogUtils.i("ActivityCollector", "销毁=================" + "名字" + tempActivity.getLocalClassName());
            if (!tempActivity.isFinishing()) {
                destroyActivity(tempActivity);
            }
        }
    }

    /**
     * 销毁单个Activity
     *
     * @param actiName
     */
    public static void destorySingleActivity(String actiName) {

        for (Activity activity : activities) {
            String name = activity.getLocalClassName();
            // Compares against getLocalClassName, the class name relative to the app package.
            // Every matching entry is finished, so duplicates all go.
            if (name.equals(actiName)) {
                if (!activity.isFinishing()) {
                    destroyActivity(activity);
                }
            }
        }

    }

    /**
     * 销毁除自身之外的所有Activity
     */
    public static void destoryAllExceptSelf(Activity mActivity) {
        // Finished entries are gathered here and removed after the loop, because removing from the
        // list inside a for-each over it throws ConcurrentModificationException.
        List<Activity> save = new ArrayList<Activity>();
        for(Activity activity1 : activities){
            Log.v("ActivityCollector","剩余的Activity"+activity1);
        }
        for (Activity tempActivity : activities) {

            // Entries that are already finishing are skipped, so they stay in the list.
            if (!tempActivity.isFinishing() && !tempActivity.equals(mActivity)) {
                Log.i("ActivityCollector", "正在运行的：" + tempActivity);
                destroyActivity(tempActivity);
                save.add(tempActivity);
            }

        }
        activities.removeAll(save);

        for(Activity activity2 : activities){
            Log.v("ActivityCollector","最后剩余的Activity"+activity2);
        }

    }

}
