/*
 * Checks the permission bridge the game calls: settings shortcuts, permission checks answered as
 * the strings 1, 0 or empty, and requests answered through a callback. A request that needs
 * Android's dialog starts PermissionActivity. requestAndAnswer builds that activity from the
 * started intent, reads the permission request it made and feeds back a result, optionally under a
 * shifted request code. Each answer is appended to results, so tests compare the whole sequence.
 */
package com.norlanex.simpleandroidnotifications.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dravotra.rollingball.StartActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsTest
{
    private static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private Activity activity;
    /**
     * Receives every answer passed to a callback, in order; each test instance starts with an
     * empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startGame()
    {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void grant(String permission)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Requests the permission as the game does and answers Android's dialog with the given result. */
    private void requestAndAnswer(String permission, int grantResult, int requestCodeOffset)
    {
        // With "1" as the last argument, an ungranted permission leads to PermissionActivity being
        // started, unlike "0" in requestPermissionAnswersAtOnceWithoutTheDialog.
        RuntimePermissions.RequestPermission(permission, results::add, "1");
        Intent intent = nextStarted();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent so it sees the extras that RequestPermission put there.
        Activity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        // An offset other than 0 answers under a request code the activity did not use, to test
        // that such results are ignored.
        permissionActivity.onRequestPermissionsResult(request.requestCode + requestCodeOffset,
                request.requestedPermissions, new int[] {grantResult});
    }

    @Test
    public void settingsScreensOpenForThisApp()
    {
        RuntimePermissions.OpenSettings();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Both screens target this app's own package, com.dravotra.rollingball.
        assertEquals(Uri.parse("package:com.dravotra.rollingball"), details.getData());

        RuntimePermissions.OpenNotificationSettings();
        Intent notifications = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals("com.dravotra.rollingball", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void checkPermission()
    {
        // Answers are strings: 0 while the permission is not granted, 1 once it is granted.
        assertEquals("0", RuntimePermissions.CheckPermission(STORAGE));
        assertEquals("0", RuntimePermissions.CheckPermission(NOTIFICATIONS));
        grant(STORAGE);
        grant(NOTIFICATIONS);
        assertEquals("1", RuntimePermissions.CheckPermission(STORAGE));
        assertEquals("1", RuntimePermissions.CheckPermission(NOTIFICATIONS));

        // With no current activity, the answer is the empty string.
        UnityPlayer.currentActivity = null;
        assertEquals("", RuntimePermissions.CheckPermission(STORAGE));
    }

    @Test
    public void requestPermissionAnswersTheGamesReceiver()
    {
        // A denial where no rationale is to be shown answers 2, a denial with the rationale flag
        // set answers 0, and a grant answers 1, giving the sequence 2, 0, 1.
        requestAndAnswer(STORAGE, PackageManager.PERMISSION_DENIED, 0);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFICATIONS, true);
        requestAndAnswer(NOTIFICATIONS, PackageManager.PERMISSION_DENIED, 0);
        requestAndAnswer(STORAGE, PackageManager.PERMISSION_GRANTED, 0);
        assertEquals(List.of("2", "0", "1"), results);
    }

    @Test
    public void requestPermissionAnswersAtOnceWithoutTheDialog()
    {
        RuntimePermissions.RequestPermission(STORAGE, results::add, "0");
        grant(STORAGE);
        // Once the permission is granted, a request is answered 1 at once; neither request starts
        // an activity.
        RuntimePermissions.RequestPermission(STORAGE, results::add, "1");

        assertEquals(List.of("0", "1"), results);
        assertNull(nextStarted());
    }

    @Test
    public void foreignRequestCodeReachesNoReceiver()
    {
        // A result under a request code one higher than the one requested reaches no callback.
        requestAndAnswer(STORAGE, PackageManager.PERMISSION_GRANTED, 1);
        assertEquals(List.of(), results);
    }
}
