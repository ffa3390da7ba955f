/*
 * Checks, under Robolectric, what NativeUtils answers and starts when the game calls it, with each
 * test working against a StartActivity set up in startGame and against Robolectric's fake
 * services. Tests first arrange shadow state (installed packages, SIM operator, storage stats,
 * permissions, system bars), then call the game's method and read back the log, the next started
 * intent or the returned value. nextStarted pops started intents one at a time, so each assertion
 * sees only the intent from the call just before it. The notch checks go through phoneWithNotch,
 * which runs the query off the main thread while pumping the main looper.
 */
package com.drarerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dravotra.rollingball.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest
{
    /**
     * The activity whose system services and package manager the tests arrange before calling the
     * game.
     */
    private Activity activity;
    private NativeUtils game;

    @Before
    public void startGame()
    {
        // setup runs create, start and resume, so the activity is current before any call;
        // StartActivityTest checks that UnityPlayer.currentActivity then points at it.
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        game = NativeUtils.getInstance();
    }

    private Intent nextStarted()
    {
        // Removes and returns the oldest intent started since the last call, or null when none is
        // queued, which is how the tests prove that nothing was opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void install(String packageName, int flags)
    {
        // Registers a package with the given ApplicationInfo flags, e.g. FLAG_EXTERNAL_STORAGE to
        // mark an app as living on external storage.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void assertView(String url, String packageName, Intent intent)
    {
        // Checks a view intent fully; passing null as packageName asserts that no app was forced,
        // so any app may handle the link.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals(packageName, intent.getPackage());
    }

    @Test
    public void messagesReachTheGame()
    {
        game.sendPrize(3, 7, 1);
        game.jumpToLevel(12);

        // UnitySendMessage logs gameObject.method(message) under the Unity tag, so this proves
        // that sendPrize joins its three numbers with bars (3, 7, 1 becomes 3|7|1) and that
        // messages arrive in call order.
        assertEquals("NativeUtils.sendPrize(3|7|1)", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("NativeUtils.jumpToLevel(12)", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }

    @Test
    public void shakePhoneVibratesOnceFor100Milliseconds()
    {
        game.shakePhone();

        // The default vibrator is read through VibratorManager, so this test needs an API level
        // that has it.
        Vibrator vibrator = activity.getSystemService(VibratorManager.class).getDefaultVibrator();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceFacts()
    {
        // The user id is built as Android_model_device, so these two values give Android_Pixel
        // 6_oriole; the fr-rFR qualifier sets the locale whose language is read.
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setDevice("oriole");
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);

        assertEquals("Android_Pixel 6_oriole", game.getResumeUserId());
        assertEquals("fr", game.getSystemLanguage());
        assertEquals("1", game.getVersionCode());
        shadowOf(telephony).setSimOperator("310260");
        // The MCC is the first three digits of the SIM operator: 310260 gives 310, while a
        // two-digit operator such as 31 is too short and yields an empty string rather than
        // failing.
        assertEquals("310", game.getMCC());
        shadowOf(telephony).setSimOperator("31");
        assertEquals("", game.getMCC());
    }

    @Test
    public void storagePermissionAndFreeSpace()
    {
        // Before the grant, the storage read permission is reported missing.
        assertFalse(game.checkSelfPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        assertTrue(game.checkSelfPermission());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // registerStats takes block count, free blocks and available blocks; only the available
        // count (500 here, 200 for the data directory) feeds the expected sizes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        install("com.example.sd", ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        install("com.example.internal", 0);

        // A path under /data/data is answered with the available memory from ActivityManager
        // rather than with StatFs figures.
        assertEquals(123456789L, game.getPathMemory("/data/data/com.example.sd/files", "com.example.sd"));
        // For other paths, the package's FLAG_EXTERNAL_STORAGE picks the volume: when it is set,
        // the answer is the external directory's 500 available blocks times BLOCK_SIZE; when it is
        // unset, the data directory's 200.
        assertEquals(500L * ShadowStatFs.BLOCK_SIZE, game.getPathMemory("/storage/emulated/0", "com.example.sd"));
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, game.getPathMemory("/storage/emulated/0", "com.example.internal"));
    }

    @Test
    public void otherApps() throws Exception
    {
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        PackageManager packageManager = activity.getPackageManager();
        // Registers the other app as a launchable activity, with its component plus a
        // MAIN/LAUNCHER filter, so a launch lookup for its package resolves to Main.
        shadowOf(packageManager).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);

        assertTrue(game.isInstalled("com.example.other"));
        assertFalse(game.isInstalled("com.example.absent"));
        // An empty package name is reported as not installed rather than throwing.
        assertFalse(game.isInstalled(""));

        game.openApp("com.example.other");
        assertEquals(main, nextStarted().getComponent());
        // Opening an app that is not installed starts nothing.
        game.openApp("com.example.absent");
        assertNull(nextStarted());
    }

    @Test
    public void linksOpenAsHttpsViewIntents()
    {
        game.jumpToBrowser("example.org/news");
        assertView("https://example.org/news", null, nextStarted());
        game.startWebView("https://example.org/web");
        assertView("https://example.org/web", null, nextStarted());
        game.jumpToLottery("example.org/lottery", "7");
        assertView("https://example.org/lottery", null, nextStarted());
    }

    @Test
    public void storeLinksGoToThePlayStoreOnlyWhenItIsInstalled()
    {
        String play = "https://play.google.com/store/apps/details?id=com.example.other";
        // Until the Play Store package is installed, the store link is left for any app to handle.
        game.jumpToGp(play);
        assertView(play, null, nextStarted());

        // With both Google packages installed, Play links are bound to com.android.vending, while
        // other store links stay unbound and an empty link starts nothing.
        install("com.android.vending", 0);
        install("com.google.android.gsf", 0);
        game.jumpToGp(play);
        assertView(play, "com.android.vending", nextStarted());
        game.jumpToGp("https://amazon.com/dp/B0X");
        assertView("https://amazon.com/dp/B0X", null, nextStarted());
        game.jumpToGp("");
        assertNull(nextStarted());
    }

    @Test
    public void safeAreaWithoutCutout() throws Exception
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Without a cutout, the safe area is the full display given as width,height, and all four
        // insets are zero.
        assertEquals(metrics.widthPixels + "," + metrics.heightPixels, NativeUtils.GetSafeArea());
        assertEquals("0,0,0,0", NativeUtils.GetSafeAreaInsets());

        // The notch query must come back within a second even when there is nothing to find.
        long start = System.nanoTime();
        assertFalse(phoneWithNotch());
        assertTrue((System.nanoTime() - start) / 1_000_000 < 1000);
    }

    @Test
    @Config(qualifiers = "land")
    public void systemBarsAreNoNotch() throws Exception
    {
        // A phone with a status bar and three-button navigation, which sits at the side in landscape.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        // SystemUi is internal to Robolectric, so its default-display accessor, the two standard
        // bar behaviours and setBehavior are reached by reflection and made accessible before use.
        Method forDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
        Field statusBar = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
        Field navigation = systemUi.getDeclaredField("THREE_BUTTON_NAVIGATION");
        Method setBehavior = systemUi.getDeclaredMethod("setBehavior", statusBar.getType(), navigation.getType());
        for (AccessibleObject member : new AccessibleObject[] {forDisplay, statusBar, navigation, setBehavior})
        {
            member.setAccessible(true);
        }
        // These are static members, so null is passed as the receiver; the call puts a status bar
        // and a side navigation bar on the default display.
        setBehavior.invoke(forDisplay.invoke(null), statusBar.get(null), navigation.get(null));
        // A fresh activity is set up after the bars change, so its window insets include them.
        Robolectric.buildActivity(StartActivity.class).setup();

        // Insets that come only from system bars must not be reported as a notch.
        assertFalse(phoneWithNotch());
    }

    private boolean phoneWithNotch() throws Exception
    {
        // The game asks from its own thread; the check waits on the main thread for at most 1 s.
        FutureTask<Boolean> notch = new FutureTask<>(NativeUtils::PhoneWithNotch);
        new Thread(notch).start();
        while (!notch.isDone())
        {
            // The test thread is the main looper's thread, so main-thread work that the query
            // waits for runs only when idle is called; the loop spins until the worker finishes.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return notch.get();
    }
}
