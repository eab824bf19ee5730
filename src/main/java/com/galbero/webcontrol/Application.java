/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field for code that has no context of its own, plants a debug log tree, and configures toasts to
 * appear centred with text size 25. It also registers a crash callback that logs the crash,
 * relaunches the app and starts MainService again, so the servers come back after a crash.
 * getContext() returns null until onCreate has run.
 */
package com.galbero.webcontrol;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.galbero.util.ToastUtils;
import com.galbero.webcontrol.util.Identity;

import timber.log.Timber;

public class Application extends MultiDexApplication {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else in onCreate so that later initialisation, such as
        // Identity.init(), can already reach it through getContext().
        mContext = getApplicationContext();

        // 初始化日志
        Timber.plant(new Timber.DebugTree());

        // 初始化 Toast
        ToastUtils.INSTANCE
                .setGravity(Gravity.CENTER, 0, 0)
                .setTextSize(25);

        // 注册崩溃回调与重启
        CrashUtils.init(crashInfo -> {
            // The crash details go to the log first, then the app is relaunched and MainService
            // restarted, so the web servers resume without user action.
            Timber.e(crashInfo.toString());
            AppUtils.relaunchApp();
            startService(new Intent(getApplicationContext(), MainService.class));
        });

        Identity.init();
    }

    public static Context getContext() {
        return mContext;
    }


    private static class CrashReportingTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug messages are dropped. Info, warn and error messages are forwarded,
            // and a throwable is passed on only at error or warn level.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            FakeCrashLibrary.log(priority, tag, message);

            if (t != null) {
                if (priority == Log.ERROR) {
                    FakeCrashLibrary.logError(t);
                } else if (priority == Log.WARN) {
                    FakeCrashLibrary.logWarning(t);
                }
            }
        }
    }

    public static final class FakeCrashLibrary {
        private FakeCrashLibrary() {
            throw new AssertionError("No instances.");
        }

        public static void log(int priority, String tag, String message) {
        }

        public static void logWarning(Throwable t) {
        }

        public static void logError(Throwable t) {
        }
    }
}
