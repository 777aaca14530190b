/*
 * Exposes a Java facade over a native library that is loaded once when the class is first used,
 * and most analytics calls here go straight to native code. init stores the context through
 * setContext, which prepares DeviceInfo and then calls the native setEnv. It then calls the native
 * onInit with the app id and channel, or with nulls, and creates the crash handler without
 * installing it. The only plain Java routes are sync, which hands a blocking HTTP task to
 * SyncHttp, and log, which forwards a message to the registered callback.
 */
package com.torsavik;

import android.content.Context;
import android.util.Log;

import com.torsavik.util.DeviceInfo;

public class AppLogger {
    public static final String STAGE_MAX = "@max";
    public static final String STAGE_CURRENT = "@current";
    public static final String STAGE_LAST = "@last";
    public static final String STAGE_NULL = "@null";

    /**
     * Mode codes meant for the second argument of setDebugLog.
     */
    public static final int DEBUG_MODE_OFF = 0;
    public static final int DEBUG_MODE_LOGCAT = 1;
    public static final int DEBUG_MODE_LOGFILE = 2;
    public static final int DEBUG_MODE_LOGALL = 3;
        
    /**
     * Level codes for the first argument of setDebugLog, numbered from most to least verbose.
     */
    public static final int DEBUG_LEVEL_VERBOSE = 0;
    public static final int DEBUG_LEVEL_INFO    = 1;
	public static final int DEBUG_LEVEL_WARN    = 2;
	public static final int DEBUG_LEVEL_ERROR   = 3;

	/**
	 * Public and unsynchronised, so callers assign it directly; while it is null, log discards
	 * every message.
	 */
	public static LoggerCallback logCallback;
    private static String LOG_TAG = "torsavik";
    /**
     * Cleared when the library fails to load, and in that case any native method below throws
     * UnsatisfiedLinkError when called.
     */
    private static boolean loadOK = true;
    private static final String BASE_URL = "http://";

    /**
     * Runs once on first use of the class, before any init call, so every native method depends on
     * it; a missing library is logged and recorded instead of failing class initialisation.
     */
    static
	{		
		try
		{
			System.loadLibrary("logger");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(LOG_TAG, ""+e);
            loadOK = false;
		}        
    }

    /**
     * Order matters: setContext must come before onInit so the DeviceInfo context and the native
     * environment exist. CrashHandler.setup(false) only creates the handler; it becomes the
     * process handler once CrashHandler.initHandler runs.
     */
    public static void init(final Context context) {
        setContext(context);
        onInit(null, null);
        CrashHandler.setup(false);
    }

    //初始化
    public static void init(final Context context, String appId, String channel) {
        // Same sequence as the one-argument init, but the caller's app id and channel reach the
        // native side instead of nulls.
        setContext(context);
        onInit(appId,channel);
        CrashHandler.setup(false);
    }
    
    //设置用户信息
    public static native void setUser(final String userid,  
                            final int level, final String nickname, 
                            final String logo, 
                            final String extra);

    public static void doRequest(String format ) {
    }

    //游戏开始事件
    public static native void onStart();
    
    //游戏结束事件
    public static native void onEnd();

    //自定义事件
    public static native void onEvent(final String eventId, final String label);
    
    
    public static native int onSubStart(final String acttype);
    
    /*活动事件的事件id */
    public static native void onSubEnd(String acttype);


    //玩家升级事件
    public static native void onLevelUp(final String fromlev, 
                                        final String tolev, 
                                        final String dimension, 
                                        final String extra);

    public static native void onShare(final String shareId, final String target, final String extra);

    //玩家通关事件
    public static native void onPassFail(final boolean bSucc);

    //商业事件
    public static native void onBuy(final String itemid, final String itemname, 
                                    final int count, 
                                    final float totalprice, final String currency);
    
    public static native void onUse(final String itemid, final int count,final String extra);
    
    
    public static native void onReward(final String itemid, 
                                       final int count, final String origin);


    //设置在线状态
    public static native void setOnline(final boolean enabled);
    
    //开启崩溃上报
    public static native void enableCrashReport();

    //开启在线参数
    public static native void enableOnlineConfig();

    //获取在线参数
    public static native String getOnlineConfig(final String key, final String defaultValue);
    
    //玩家余额事件
    public static native void onBalance(final String gold, final String coin, final int level, final String extra);

    private static native void onInit(final String appId, final String channel);

    private static native void setEnv();

    /**
     * DeviceInfo.init has to run before setEnv, because DeviceInfo's context-based getters
     * dereference the stored context and throw while it is null.
     */
    public static void setContext(final Context context) {
        DeviceInfo.init(context);
        setEnv();
    }
    
    public static void log(final String msg) {
        // Reads the field once per call; a callback swapped in from another thread takes effect
        // from the next message.
        if (logCallback != null) {
            logCallback.recv(msg);
        }
    }
    

    /**
     * Blocks the calling thread until the request and any redirects finish and
     * SyncHttp.finishedCallback has run. The method name is compared case-sensitively: only "POST"
     * or "GET" sends anything. Any other value returns with no request and no callback, and a null
     * method throws NullPointerException.
     */
    public static void sync(final int taskidx, final String url, 
                            final String method,
                            final byte[] postdata, final int timeoutms) 
    {
        if (method.equals("POST")) {
            SyncHttp.POST(taskidx, url,postdata,timeoutms);    
        } else if (method.equals("GET")) {
            SyncHttp.GET(taskidx, url,timeoutms);    
        }
    }


    public static native void onPostSuccess();

    public static native void onPostFailure(int errorCode);

    public static native void onExit();
    
    public static native void setSessionInterval(int val);
    
    //设置调试日志输出
    public static native void setDebugLog(int level, int mode);
    
    public static native void setStatus(String key, int statusId, boolean flush);
    
    public static native void clearStatus();
    
    public static native void onCollect(String key,int status,String extra);
    
    public static native void onExchange(String id,int subId,String extra);
}
