/*
 * Drives the same calls as the tests but asserts nothing; each answer is printed so a developer
 * can see real values from a Robolectric device.
 */
package com.dravotra.rollingball;

import com.drarerix.util.NativeUtils;
import com.norlanex.simpleandroidnotifications.permission.RuntimePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, then calls it as the game's C# scripts do and prints what it
 * answers. Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void run()
    {
        // Sending Robolectric's log to standard output makes the UnitySendMessage lines from
        // sendPrize and jumpToLevel print alongside the answers.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(StartActivity.class).setup();

        NativeUtils game = NativeUtils.getInstance();
        game.sendPrize(3, 7, 1);
        game.jumpToLevel(2);
        System.out.println("getResumeUserId: " + game.getResumeUserId());
        System.out.println("getSystemLanguage: " + game.getSystemLanguage());
        System.out.println("getVersionCode: " + game.getVersionCode());
        System.out.println("getPathMemory: " + game.getPathMemory("/storage/emulated/0", "com.dravotra.rollingball"));
        System.out.println("isInstalled(com.android.vending): " + game.isInstalled("com.android.vending"));
        System.out.println("GetSafeArea: " + NativeUtils.GetSafeArea());
        System.out.println("GetSafeAreaInsets: " + NativeUtils.GetSafeAreaInsets());
        System.out.println("CheckPermission(POST_NOTIFICATIONS): "
                + RuntimePermissions.CheckPermission("android.permission.POST_NOTIFICATIONS"));
        // With "0" as the last argument and the permission not granted, RuntimePermissionsTest
        // shows the callback answering "0" at once without opening the permission screen.
        RuntimePermissions.RequestPermission("android.permission.READ_EXTERNAL_STORAGE",
                result -> System.out.println("RequestPermission answered: " + result), "0");
    }
}
