/*
 * Turns one shared instance into the process-wide handler for uncaught Java exceptions. setup
 * creates that instance and installs it only when asked, and initHandler installs it later.
 * Installation remembers the previous default handler so crashes can be passed on. On a crash the
 * stack trace goes to native code through onError, then doUpdate runs, and then the previous
 * handler gets the exception.
 */
package com.torsavik;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    /**
     * Previous default handler captured at install time; it may be null if none was set.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;
    
    /**
     * Shared instance created lazily by setup; creation is not synchronised.
     */
    private static CrashHandler handler = null;
    
    /**
     * Guards against a second install, which would save this object as its own previous handler
     * and make uncaughtException recurse.
     */
    private boolean inited = false;
    
    private void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    
    private native void onError(final String errtype,final String errstack);
    
    private native void doUpdate();

    /**
     * With init false it only creates the instance, so the earlier handler stays in place until
     * initHandler or setup(true) runs.
     */
    public static void setup(boolean init) {
        if (handler == null) {
            handler = new CrashHandler();
        }
        if (init && handler != null) {
            handler.init();
        }
    }

    public static void initHandler() {
        if (handler != null) {
            handler.init();
        }
    }

    public void init() {
        if (inited) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        inited = true;
    }

    /**
     * Reports before delegating because the platform default handler normally ends the process; a
     * null throwable skips reporting but is still passed on.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            String log = result.toString();
            onError("java",log);
            this.doUpdate();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
