/*
 * Connects a Unity game to Android services for device and package queries, vibration, opening
 * other apps and web or store links, storage and memory figures, and display cut-out (notch)
 * detection with safe-area sizes. Unity reaches the instance methods through a lazily built
 * singleton and the notch and safe-area helpers as statics, and replies travel back through
 * UnitySendMessage as plain or pipe-separated strings. Every call takes its context from
 * UnityPlayer.currentActivity at that moment, and lookups that cannot finish return a fallback
 * such as "", -1, false or "0,0". Notch detection and the immersive layout setup share one vendor
 * probe, whose result is cached in NOTCH_TYPE after the first call.
 */
package com.drarerix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NativeUtils {
    // <字段> 单例
    private static NativeUtils Instance;

    public boolean mIsOpenDialog = false;

    // <函数> 获取单例
    public static NativeUtils getInstance()
    {
        // Built on the first call and reused by every later one.
        if (Instance == null) {
            Instance = new NativeUtils();
        }
        return Instance;
    }

    // <函数> 当前应用上下文
    private static Context aContext() {
        // Resolved on each call rather than stored, so it follows whichever activity Unity holds
        // at the time; the null checks elsewhere test this application context.
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    // <函数> 当前Activity
    private static Activity aActivity() {
        return UnityPlayer.currentActivity;
    }

    private static final String TAG = "NativeUtils";
    /**
     * Debug-level logging under TAG. Calls written as Log.e or Log.w still reach android.util.Log,
     * because Java keeps method names and type names apart.
     */
    private static void Log(String s) { android.util.Log.d(TAG, s); }

    // <函数> unity调用
    public void sendUnityMessage(String gameObject, String methodName, String message) {
        // Unity looks up a GameObject by name and calls the named script method on it with the
        // string as its single argument.
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }
    public void shakePhone()
    {
        if (aContext() == null) { return; }
        try {
            // From API 31 the default vibrator comes from VibratorManager and plays a single 100
            // ms pulse at default strength.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                var duration = 100;
                var vibratorEffect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                var vibratorManager = (VibratorManager)aContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                var vibrator = vibratorManager.getDefaultVibrator();
                vibrator.vibrate(vibratorEffect);
                return;
            }

            //deprecated
            var mVibrator = (Vibrator) aContext().getSystemService(Context.VIBRATOR_SERVICE);
            // In this older pattern the first value is a delay and the rest alternate on and off,
            // so it waits 100 ms and then vibrates for 300 ms; -1 plays it once without repeating.
            long[] pattern = new long[]{100, 300};
            mVibrator.vibrate(pattern, -1);
        } catch (Exception e) {
            Log("Error while vibrate phone : " + e.getMessage());
        }
    }
    public void sendPrize(int PrizeA, int PrizeB, int Num) {
        // The three values are joined with '|', so sendPrize(3, 7, 2) sends "3|7|2" to the
        // sendPrize method of the NativeUtils GameObject.
        sendUnityMessage("NativeUtils", "sendPrize", PrizeA + "|" + PrizeB + "|" + Num);
    }
    public String getDevice() {
        return Build.DEVICE;
    }
    public String getModel() {
        return Build.MODEL;
    }
    public boolean getBuildConfig() {
        return false;
    }
    public boolean checkSelfPermission() {
        if (aContext() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permissions start at API 23. Below that they are granted at install, so
                // true is returned; with no context the answer is false.
                return aContext().checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            }
            return true;
        }
        return false;
    }
    private boolean isExternal(String packageName) {
        try {
            // The flag is set when the package is installed on external storage. An unknown
            // package throws NameNotFoundException, which becomes false, so the data volume is
            // measured instead.
            return aContext() != null && (aContext().getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        } catch (Exception unused) {
            return false;
        }
    }
    public long getPathMemory(String path,String packageName) {
        // A path containing "/data/data/" reports available RAM from ActivityManager instead of
        // free disk space. packageName is used only to choose between the external and data
        // volumes.
        if (path.contains("/data/data/")) {
            return MemoryPath();
        } else if (isExternal(packageName)) {
            try {
                // Free bytes are block size times available blocks; 4096-byte blocks with
                // 1,000,000 free give 4,096,000,000. Any failure gives -1.
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } catch (Exception unused) {
                return -1;
            }
        }
        else {
            try {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } catch (Exception unused) {
                return -1;
            }
        }
    }
    /**
     * Gives ActivityManager's available RAM in bytes, or -1 when the context or the service is
     * missing.
     */
    public long MemoryPath() {
        if (aContext() == null) {
            return -1;
        }
        Object systemService = aContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (systemService != null) {
            ((ActivityManager) systemService).getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        }
        return -1;
    }
    public int openNewLevel() {
        // Returns -1 on every call.
        return  -1;
    }
    public void jumpToLevel(int level) {// Level을 연다
        // The level goes to Unity as its decimal text, so level 12 is sent as "12".
        sendUnityMessage("NativeUtils","jumpToLevel",""+level);
    }
    /**
     * Reads the integer versionCode of this app's own package and returns it as text; a missing
     * context or a failed lookup returns "".
     */
    public String getVersionCode() {// GetVersionCode
        String result = "";
        try {
            if (aContext() == null) {
                return "";
            }
            PackageInfo packageInfo = aContext().getPackageManager().getPackageInfo(aContext().getPackageName(), 0);
            if (packageInfo != null) {
                result = Integer.toString(packageInfo.versionCode);
            }
            return result;
        } catch (PackageManager.NameNotFoundException unused) {
            return "";
        }
    }
    public String getMCC() {// GetMcc
        if (aContext() == null) {
            return "";
        }
        // The SIM operator string holds the mobile country code followed by the network code, so
        // "310260" gives "310". A null value or one shorter than three characters gives "".
        String simOperator = ((TelephonyManager) aContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (simOperator == null || simOperator.length() < 3) return "";
        return simOperator.substring(0, 3);
    }
    public String getResumeUserId() {
        // Built only from model and device names, for example "Android_M1_d1", so every unit of
        // the same model gives the same value.
        return "Android_" + getModel() + "_" + getDevice();
    }
    public boolean isInstalled(String pkgName) {
        // Null and empty names return false before any lookup.
        if (TextUtils.isEmpty(pkgName)) { return false; }
        boolean result = false;
        try {
            if (aContext() != null) {
                // Only whether the lookup succeeds matters; NameNotFoundException or any other
                // failure leaves the result false.
                aContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_GIDS);
                result = true;
            }
        } catch (Exception ignored) { }
        return result;
    }
    public void openApp(String pkgName) {
        // The launch intent is null when the package is absent or has no launcher activity, and
        // nothing is started then.
        Intent intent = GetIntent(pkgName);
        if (intent == null || aContext() == null) { return; }

        // Whether the start succeeded is not passed back to the caller.
        isActivity(aContext(), intent);
    }
    public Intent GetIntent(String pkgName) {
        Intent intent = null;
        try {
            if (aContext() != null) {
                intent = aContext().getPackageManager().getLaunchIntentForPackage(pkgName);
            }
        } catch (Exception e) {
            Log("Error while GetIntent : " + e.getMessage());
        }
        return intent;
    }
    /**
     * Starts the intent from the given context and reports true only when startActivity returns
     * without throwing.
     */
    public boolean isActivity(Context context, Intent intent) {
        boolean result = false;
        try {
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. Every caller in
            // this class passes the application context, so this flag is always added for them.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // When no app handles the intent, startActivity throws ActivityNotFoundException,
            // which is swallowed and turns into false.
            context.startActivity(intent);
            result = true;
        } catch (Exception ignored) { }

        return result;
    }
    public void jumpToBrowser(String url) {
        String fullUrl = !url.startsWith("https://") && !url.startsWith("http://") ? "https://" + url : url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
        isActivity(aContext(), intent);
    }
    public void startWebView(String url) {
        // Builds the same ACTION_VIEW intent as jumpToBrowser, so the link opens in whatever app
        // handles it.
        String fullUrl = !url.startsWith("https://") && !url.startsWith("http://") ? "https://" + url : url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
        isActivity(aContext(), intent);
    }
    public void jumpToLottery(String url, String lotNo) {
        // Prefixes the scheme exactly as jumpToBrowser does and opens the resulting link with
        // ACTION_VIEW.
        String fullUrl = !url.startsWith("https://") && !url.startsWith("http://") ? "https://" + url : url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
        isActivity(aContext(), intent);
    }
    public String getSystemLanguage() {
        if (aContext() != null) {
            Locale locale = aContext().getResources().getConfiguration().locale;
            // Returns the region part of the locale in lower case, so zh_CN gives "cn", and a
            // locale without a region gives "". The fallback "EN" is upper case.
            return locale.getCountry().toLowerCase();
        }
        return "EN";
    }
    public void jumpToGp(String ActUrl) {
        if (ActUrl != null && !TextUtils.isEmpty(ActUrl) && aContext() != null) {
            // Amazon links, and devices without both the Play Store and Google Services Framework,
            // use a plain ACTION_VIEW; any other link is sent to the Play Store app.
            if (isMarket(ActUrl) || !isVending(aContext())) {
                isActivity(aContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(ActUrl)));
                return;
            }
            // The boolean result is dropped here.
            isActivityFlag(ActUrl, aContext());
        }
    }
    public boolean isActivityFlag(String url, Context context) {
        if (url == null || url.isEmpty()) { return  false; }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Setting the package limits resolution to the Play Store app, so the start fails
            // rather than opening another handler.
            intent.setPackage("com.android.vending");
            if (!(context instanceof Activity)) {
                // setFlags replaces any flags already present. isActivity then adds
                // FLAG_ACTIVITY_NEW_TASK again for the same non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//context is not an Activity
            } else {
                // Reached only when an Activity is passed in; jumpToGp passes the application
                // context, so it never takes this branch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);//context is an Activity
            }
            intent.setData(Uri.parse(url));
            return isActivity(context, intent);
        }
        catch (Exception e) {
           Log("Error while check isActivityFlag : " + e.getMessage());
        }

        return  false;
    }
    public boolean isMarket(String marketUrl) {
        if (TextUtils.isEmpty(marketUrl)) {
            return false;
        }
        return marketUrl.startsWith("https://amazon.com") || marketUrl.startsWith("http://amazon.com") || marketUrl.startsWith("amzn:");
    }
    public boolean isVending(Context context) {
        // Returns true only when both the Play Store package and the Google Services Framework
        // package resolve.
        if (!isPack(context, "com.android.vending")) {
            return false;
        }
        return GetPackageInfo(context, "com.google.android.gsf") != null;
    }
    public boolean isPack(Context context, String packageName) {
        boolean result = false;
        if (context == null || packageName == null) { return result; }
        try {
            // Works like isInstalled but takes the context as a parameter and logs the failure.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            result = true;
        } catch (Exception e) {
            Log("Error while check isPack : " + e.getMessage());
        }
        return result;
    }
    public PackageInfo GetPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) { return null; }
        try
        {
            // Flags 0 fetch only the basic package info; any failure, including an unknown
            // package, returns null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (Exception e) {
            return null;
        }
    }

    //以下：<刘海屏检测>

    // <字段> 缓存结果
    private static boolean screenLayoutSet = false;
    /**
     * 0 means not yet computed. No NotchType constant is 0, so any stored result, NO_NOTCH (-1)
     * included, ends the probing for the rest of the process.
     */
    private static int NOTCH_TYPE = 0;

    // <常量>
    private static final String TAGN = "Notch Check";

    // <函数> 检测是否有刘海屏
    public static boolean PhoneWithNotch() {
        boolean hasNotch = false;

        Context context = aContext();

        try {
            // The cached type picks a single probe. NO_NOTCH, or a type left at 0 after a failed
            // probe, matches no case and leaves the answer false.
            switch (getNotchType(context)) {
                case NotchType.HUAWEI://检测华为手机
                {
                    hasNotch = hasNotchInHuawei(context);
                } break;
                case NotchType.OPPO://检测OPPO手机
                {
                    hasNotch = hasNotchInOppo(context);
                } break;
                case NotchType.MIUI://检测小米手机
                {
                    hasNotch = hasNotchInMIUI();
                } break;
                case NotchType.VIVO://检测VIVO手机
                {
                    hasNotch = hasNotchInVivo(context);
                } break;
                case NotchType.PIE://API 28(Pie)及以上
                {
                    // PIE is chosen only from API 28 up, so this repeats the check that led here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Three checks are tried in turn, each only after the previous one
                        // returned false: the insets attached now, then the result stored by the
                        // last posted check, then a fresh posted check with a wait of up to one
                        // second.
                        hasNotch = hasNotchDisplayCutout();
                        if (!hasNotch) {
                            hasNotch = hasNotchDisplayCutoutPost();
                        }
                        if (!hasNotch) {
                            // The posted block runs on the UI thread, so this step can only return
                            // a result while PhoneWithNotch is running on another thread.
                            hasNotch = hasNotchWindowInsets();
                        }
                    }
                } break;
            }

        } catch (Exception e) {
            Log.e(TAG, "PhoneWithNotch > Exception : " + e);
        }
        return  hasNotch;
    }

    // <函数> 沉浸式全面屏
    public static void CheckScreenLayout() {
        try {
            // Detection uses the application context, but the layout changes are made to the
            // current activity's window, so an activity has to exist first.
            SetScreenLayout(getNotchType(UnityPlayer.currentActivity.getApplicationContext()));
        } catch (Exception e) {
            Log.i(TAG, "CheckScreenLayout : " + e);
        }
    }
    // <函数> 沉浸式全面屏
    private static void SetScreenLayout(int notchType){
        try {
            Window window = UnityPlayer.currentActivity.getWindow();
            // OPPO, VIVO and NO_NOTCH have no case here, so their windows are left unchanged.
            switch (notchType) {
                case NotchType.PIE: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // SHORT_EDGES lets the window draw into the cut-out along the short edges
                        // of the screen.
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(lp);
                        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lays content out under the
                        // status bar without hiding the bar.
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                } break;
                case NotchType.HUAWEI: {
                    final int FLAG_NOTCH_SUPPORT = 0x00010000; //华为刘海全屏显示FLAG

                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                    // The vendor class is found by reflection and wraps the window's current
                    // LayoutParams; any lookup failure drops to the outer catch.
                    Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
                    Method addHwFlags = layoutParamsExCls.getMethod("addHwFlags", int.class);
                    addHwFlags.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                } break;
                case NotchType.MIUI: {//小米开启刘海区域显示
                    try {
                        // The inner catch covers only the invocation, and the outer one covers a
                        // window class without addExtraFlags; both just log.
                        Method method = window.getClass().getMethod("addExtraFlags", int.class);
                        try {
                            int FLAG_NEED_NOTCH_PROP_ON = 1792;
                            method.invoke(window, FLAG_NEED_NOTCH_PROP_ON);
                        } catch (Exception e) {
                            Log.e(TAG, "SetScreenLayout MIUI : " + e);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "SetScreenLayout MIUI : " + e);
                    }
                } break;
            }
        }catch(Exception e){
            Log.e(TAG,"SetScreenLayout : " + e);
        }
    }

    /**
     * Serves only as a holder for int constants; fields of an annotation type are implicitly
     * public, static and final.
     */
    @interface NotchType {
        int NO_NOTCH = -1;
        int PIE = 1;
        int HUAWEI = 2;
        int OPPO = 3;
        int VIVO = 4;
        int MIUI = 5;
    }

    // <函数> 获取刘海类型
    private static int getNotchType(Context context) {
        // Results are cached after the first call, so later system changes are not seen until the
        // process restarts.
        if (NOTCH_TYPE != 0) { return NOTCH_TYPE; } // 缓存
        try {
            // From API 28 every device is PIE, whatever its vendor. Below that the vendors are
            // probed as Huawei, Oppo, Vivo, MIUI, and the first that reports a notch wins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NOTCH_TYPE = NotchType.PIE;
            }
            else if (hasNotchInHuawei(context)) {
                NOTCH_TYPE = NotchType.HUAWEI;
            }
            else if (hasNotchInOppo(context)) {
                NOTCH_TYPE = NotchType.OPPO;
            }
            else if (hasNotchInVivo(context)) {
                NOTCH_TYPE = NotchType.VIVO;
            }
            else if (hasNotchInMIUI()) {
                NOTCH_TYPE = NotchType.MIUI;
            }
            else {
                NOTCH_TYPE = NotchType.NO_NOTCH;
            }
        }
        catch (Exception e) { Log.e(TAGN,"getNotchType : ",e); }

        return NOTCH_TYPE;
    }

    // <函数> Android P 使用官方API
    private static boolean hasNotchDisplayCutout() {
        boolean hasNotch = false;

        try {
            // Root insets are null before the decor view is attached, which gives false.
            View decorView = aActivity().getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    // A cut-out counts as a notch only when it reports at least one bounding
                    // rectangle.
                    hasNotch = !displayCutout.getBoundingRects().isEmpty();
                }
            }
        } catch (Exception e) {
            Log.e(TAGN,"hasNotchDisplayCutout : " + e);
        }

        return hasNotch;
    }

    /**
     * Volatile because the posted block writes it on the UI thread while the caller may read it on
     * another thread.
     */
    private static volatile boolean hasDisplayCutout;

    // <函数> 在UI线程异步检测，返回的是调用时已有的结果
    private static boolean hasNotchDisplayCutoutPost() {
        // The value returned is the one from the last posted run, or false before the first.
        try {
            View decorView = aActivity().getWindow().getDecorView();
            // Each call posts a new check, so a later call can see the answer found by this one.
            decorView.post(() -> {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        hasDisplayCutout = !displayCutout.getBoundingRects().isEmpty();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAGN, "hasNotchDisplayCutoutPost : " + e);
        }

        // Returned right away, without waiting for the block just posted.
        return hasDisplayCutout;
    }

    // <函数> 通过 WindowInsets 的系统栏边距检测
    private static boolean hasNotchWindowInsets() {
        try {
            View decorView = aActivity().getWindow().getDecorView();

            final boolean[] hasNotch = {false}; // 使用数组解决Lambda 捕获变量问题
            // A count of one lets the calling thread wait for the single posted block.
            final CountDownLatch latch = new CountDownLatch(1);

            // 在主线程的下一周期执行
            decorView.post(() -> {
                try {
                    WindowInsets windowInsets = null;
                    // PhoneWithNotch calls this only from API 28 on, so the reflection branch
                    // below is not reached from there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        windowInsets = decorView.getRootWindowInsets();
                    } else {
                        try {
                            // API < 23 时通过反射获取
                            Method getSystemWindowInsetsMethod = decorView.getClass().getMethod("getSystemWindowInsets");
                            windowInsets = (WindowInsets) getSystemWindowInsetsMethod.invoke(decorView);
                        } catch (Exception e) {
                            Log.e(TAGN, "hasNotchWindowInsets : " + e);
                        }
                    }

                    if (windowInsets != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)  // Android 11 API 30
                        {
                            Insets insets = windowInsets.getInsets(WindowInsets.Type.displayCutout());
                            // Any positive top, left or right cut-out inset counts as a notch; the
                            // status and navigation bars do not. The bottom edge is never
                            // considered, in either branch.
                            hasNotch[0] = insets.top > 0 || insets.left > 0 || insets.right > 0;
                        } else {
                            // PhoneWithNotch calls this from API 28 on, where the cut-out has its
                            // own safe insets.
                            DisplayCutout cutout = windowInsets.getDisplayCutout();
                            hasNotch[0] = cutout != null && (cutout.getSafeInsetTop() > 0
                                    || cutout.getSafeInsetLeft() > 0 || cutout.getSafeInsetRight() > 0);
                        }
                    }
                } finally {
                    // Counting down in finally ends the wait even when the block throws, instead
                    // of leaving the caller blocked for the full second.
                    latch.countDown();
                }
            });

            // 最多等待 1 秒
            try {
                // await returns false when the 1000 ms run out. hasNotch[0] is then returned as it
                // stands, which is false if the posted block has not run.
                boolean timedOut = !latch.await(1000, TimeUnit.MILLISECONDS);
                if (timedOut) {
                    Log.w(TAGN, "hasNotchWindowInsets : WindowInsets detection timed out");
                }
            } catch (InterruptedException e) {
                Log.e(TAGN, "hasNotchWindowInsets > InterruptedException : " + e);
                Thread.currentThread().interrupt(); // 恢复中断状态
            }

            // Reached after the block ran, after a timeout or after an interrupt, so false can
            // mean any of these.
            return hasNotch[0];

        } catch (Exception e) {
            Log.e(TAGN, "hasNotchWindowInsets : " + e);
        }

        return false;
    }

    // <函数> 华为
    private static boolean hasNotchInHuawei(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // loadClass throws ClassNotFoundException when the class is absent instead of
            // returning null, and that path returns false.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil != null) {
                Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The method is invoked as a static call, so the receiver argument is not used; a
                // null or failed result leaves false.
                Object obj = hasNotchInScreen.invoke(HwNotchSizeUtil);
                if (obj != null) {
                    hasNotch = (boolean) obj;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG,"hasNotchInHuawei > ClassNotFoundException : " + e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG,"hasNotchInHuawei > NoSuchMethodException : " + e);
        } catch (Exception e) {
            Log.e(TAG,"hasNotchInHuawei > Exception : " + e);
        }
        return hasNotch;
    }

    // <函数> OPPO
    private static boolean hasNotchInOppo(Context context) {
        try {
            // Only a system feature flag is checked; no reflection is involved.
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.e(TAG,"hasNotchInOppo > Exception : " + e);
        }

        return false;
    }

    // <函数> VIVO
    private static final int VIVO_NOTCH = 0x00000020; //是否有刘海
    private static boolean hasNotchInVivo(Context context) {
        boolean hasNotch = false;
        try {
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            if (FtFeature != null) {
                Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
                // Invoked as a static call with the feature id above; a failure or a null result
                // leaves false.
                Object obj = isFeatureSupport.invoke(FtFeature, VIVO_NOTCH);
                if (obj != null) {
                    hasNotch = (boolean) obj;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG,"hasNotchInVivo > ClassNotFoundException : " + e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG,"hasNotchInVivo > NoSuchMethodException : " + e);
        } catch (Exception e) {
            Log.e(TAG,"hasNotchInVivo > Exception : " + e);
        }

        return hasNotch;
    }

    // <函数> 小米：通过反射读取系统属性 ro.miui.notch
    private static boolean hasNotchInMIUI() {
        boolean hasNotch = false;

        try {
            Method getMethod = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
            // SystemProperties.getInt is reached by reflection with a default of 0, so a missing
            // property means no notch. Only the exact value 1 counts.
            Object obj = getMethod.invoke(null, "ro.miui.notch", 0);
            if (obj != null) { hasNotch = (int) obj == 1; }
        } catch (Exception e) {
            Log.e(TAG,"hasNotchInMIUI > Exception : " + e);
        }

        return hasNotch;
    }

    // <函数> 获取安全区域宽高
    public static String GetSafeArea() {
        if(aActivity() == null) return "0,0";

        try {
            WindowManager wm = aActivity().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            int w, h;
            // From API 30 the size comes from the current window bounds; before that it comes from
            // the default display's metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+
                Rect bounds = wm.getCurrentWindowMetrics().getBounds();
                dm.widthPixels = bounds.width();
                dm.heightPixels = bounds.height();
            } else {
                Display display = wm.getDefaultDisplay();
                display.getMetrics(dm);
            }
            w = dm.widthPixels;
            h = dm.heightPixels;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View decorView = aActivity().getWindow().getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        Rect safeRect;
                        // The safe rectangle subtracts each safe inset from the window size. A
                        // 1080x2400 window with a top inset of 80 gives Rect(0, 80, 1080, 2400),
                        // so "1080,2320". With every inset zero, the full size is kept.
                        if (displayCutout.getSafeInsetLeft()>0 || displayCutout.getSafeInsetTop()>0 || displayCutout.getSafeInsetRight()>0 || displayCutout.getSafeInsetBottom()>0) {
                            safeRect = new Rect(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), dm.widthPixels-displayCutout.getSafeInsetRight(), dm.heightPixels-displayCutout.getSafeInsetBottom());
                        } else {
                            safeRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
                        }
                        w = safeRect.width();
                        h = safeRect.height();
                    }
                }
            }

            // Gives "width,height" in pixels. Before API 28, or while the insets or cut-out are
            // unavailable, it is the whole window size.
            return w + "," + h;
        } catch (Exception e) {
            Log.e(TAG,"Get Safe Area Error : " + e);
        }

        return "0,0";
    }
    // <函数> 获取安全区域边距（左,上,右,下）
    public static String GetSafeAreaInsets() {
        // Gives "left,top,right,bottom" in pixels.
        if(aActivity() == null) return "0,0,0,0";

        try {
            int offsetRight = 0, offsetBottom = 0, offsetLeft = 0, offsetTop = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View decorView = aActivity().getWindow().getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        offsetLeft = displayCutout.getSafeInsetLeft();
                        offsetTop = displayCutout.getSafeInsetTop();
                        offsetRight = displayCutout.getSafeInsetRight();
                        offsetBottom = displayCutout.getSafeInsetBottom();
                    }
                }
            }

            // A top cut-out of 80 px gives "0,80,0,0". Before API 28, or before the decor view has
            // insets, all four values stay 0.
            return offsetLeft + "," + offsetTop + "," + offsetRight + "," + offsetBottom;
        } catch (Exception e) {
            Log.e(TAG,"Get Safe Area Error : " + e);
        }

        return "0,0,0,0";
    }

    public boolean IsTapTapChannel() {
        // Returns false on every call.
        return false;
    }
}
