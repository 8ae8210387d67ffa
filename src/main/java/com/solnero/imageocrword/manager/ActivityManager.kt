/*
 * Keeps a process-wide stack of activities, with the top as the current one, and finishes or
 * restarts them in bulk. Callers push and remove entries, and the finish loops iterate a clone so
 * that removals made while they run don't disturb iteration.
 */
package com.solnero.imageocrword.manager

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.solnero.imageocrword.activity.BaseActivity
import com.solnero.imageocrword.activity.SplashActivity
import java.util.Stack

object ActivityManager {

    private var TAG = "AppManager"
    var stack: Stack<Activity>? = Stack()
        private set

    /**
     * Stack.peek throws EmptyStackException when no activity is registered.
     */
    fun currentActivity(): Activity? = stack?.peek()

    fun addActivity(activity: Activity){
        stack?.push(activity)
    }

    fun removeActivity(activity: Activity){
        stack?.remove(activity)
    }

    /**
     * Moves the activity to the top; if it is already on top nothing changes, and if it is absent
     * it is simply pushed.
     */
    fun setCurrentActivity(activity: Activity){
        if (activity != stack?.peek()){
            stack?.remove(activity)
            stack?.push(activity)
        }
    }

    fun <T:Activity> findActivityInStack(activityClz: Class<T>): MutableList<T> {
        val s = mutableListOf<T>()
        for (activity in stack ?: emptyList()) {
            if (activity.javaClass == activityClz)
                s.add(activity as T)
        }
        return s
    }

    fun finishAllActivity(){
        for (activity in stack?.clone() as Stack<Activity>) {
            activity.finish()
        }
    }

    fun finishAllExceptCurrentActivity(): Activity? {
        val currentActivity: Activity? = currentActivity()
        for (activity in stack?.clone() as Stack<Activity>) {
            if (currentActivity == activity) {
                continue
            } else {
                activity.finish()
            }
        }
        return currentActivity
    }

    fun <T: BaseActivity> finishAllActivtiyExpectSpecialActivity(activityClz: Class<T>) {
        val s = findActivityInStack(activityClz)
        for (activity in stack?.clone() as Stack<Activity>) {
            // Keeps only the first instance found from the bottom of the stack, so later instances
            // of the same class are finished; if none exists, nothing is finished.
            if (s.size > 0 && s[0] != activity) {
                activity.finish()
            }
        }
    }

    fun exitApp() {
        finishAllActivity()
        System.exit(0)
    }

    fun restartFromTargetActivity(clz: Class<*>,  resumeTargetIfExist: Boolean) {
        Log.i(TAG, " go from ${clz.simpleName}")
        if (resumeTargetIfExist) {
            // Popping first keeps the current activity out of the loop, so it is finished only
            // after the target may have been started from it; pop throws on an empty stack.
            val current: Activity? = stack?.pop()
            // Finish every other activity; keep an existing instance of the target
            var exist = false
            for (activity in stack?.clone() as Stack<Activity>) {
                if (activity.isFinishing) {
                    continue
                } else if (activity.javaClass.name != clz.name) {
                    activity.finish()
                } else {
                    exist = true
                }
            }
            // With no live target instance, a new one is started from the popped activity.
            if (!exist) {
                val intent = Intent(current, clz)
                current?.startActivity(intent)
            }
            current?.finish()
        } else {
            val current = currentActivity()
            // The intent is built before finishAllActivity, which also finishes current.
            val intent = Intent(current, clz)
            finishAllActivity()
            current?.startActivity(intent)
        }
    }

    fun restartAppWhenCrash() {
        Log.i(TAG, "restart app")
        val current: Activity? = stack?.pop()
        Log.i(TAG, "restart app")
        for (activity in stack?.clone() as Stack<Activity>) {
            activity.finish()
        }
        Log.i(TAG, "restart app")
        // Launches SplashActivity from the popped activity, then ends the process.
        val intent = Intent(current, SplashActivity::class.java)
        current?.startActivity(intent)
        current?.finish()
        System.exit(0)
    }
}
