/*
 * Static helpers that check permissions, request them and open settings screens, all using
 * UnityPlayer.currentActivity. Results are strings: "1" means granted and "0" means not granted,
 * and PermissionActivity can also answer "2". POST_NOTIFICATIONS takes its own path because its
 * meaning depends on the API level. From API 33 it is a runtime permission, on API 26 to 32 it is
 * the app's notifications-enabled switch, and below that it always counts as allowed. When the
 * system dialog is needed, the receiver goes to PermissionActivity through its static setter and
 * gets its answer from there; otherwise it is answered at once.
 */
package com.norlanex.simpleandroidnotifications.permission;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class RuntimePermissions
{
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    
    /**
     * May return null, and every method here checks for that before using it.
     */
    private static Activity getUnityActivity()
    {
        return UnityPlayer.currentActivity;
    }
    
    public static void OpenSettings()
    {
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null)
        {
            Log.e("RuntimePermissions", "Unity activity is null");
            return;
        }
        
        // A "package" URI with this app's name opens the app's own details screen.
        Uri packageUri = Uri.fromParts("package", unityActivity.getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageUri);
        unityActivity.startActivity(intent);
    }
    
    public static void OpenNotificationSettings()
    {
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null)
        {
            Log.e("RuntimePermissions", "Unity activity is null");
            return;
        }
        
        Intent intent = new Intent();
        
        // Use modern approach for Android 8.0+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // On this path the page is chosen by the EXTRA_APP_PACKAGE extra, not by a data URI.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, unityActivity.getPackageName());
        }
        else
        {
            // Fallback for older versions
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri packageUri = Uri.fromParts("package", unityActivity.getPackageName(), null);
            intent.setData(packageUri);
        }
        
        unityActivity.startActivity(intent);
    }
    
    public static String CheckPermission(String permission)
    {
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null)
        {
            Log.e("RuntimePermissions", "Unity activity is null");
            // An empty string, not "0" or "1", means no activity was available.
            return "";
        }
        
        if (POST_NOTIFICATIONS.equals(permission))
        {
            return CheckNotificationPermission();
        }
        
        String result = "1";
        
        // Before API 23 permissions are granted at install time, so a permission listed in the
        // package's requestedPermissions counts as "1". It counts as "0" if it is missing, if the
        // list is null or if the package lookup fails.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            try
            {
                PackageInfo info = unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = info.requestedPermissions;
                if (requestedPermissions != null)
                {
                    boolean found = false;
                    for (String requestedPermission : requestedPermissions)
                    {
                        if (permission.equals(requestedPermission))
                        {
                            found = true;
                            break;
                        }
                    }
                    result = found ? "1" : "0";
                }
                else
                {
                    result = "0";
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e("RuntimePermissions", "CheckPermission : ", e);
                result = "0";
            }
        }
        else
        {
            // checkSelfPermission exists from API 23, which this branch guarantees.
            result = (unityActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) ? "1" : "0";
        }
        
        return result;
    }
    
    private static String CheckNotificationPermission()
    {
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null)
        {
            return "0";
        }
        
        // Android 13+ (API 33+)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
        {
            return (unityActivity.checkSelfPermission(POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) ? "1" : "0";
        }
        // Android 8-12 (API 26-32)
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = 
                (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // API 26 to 32 have no runtime notification permission, so the app-wide enabled switch
            // is read instead; a null manager counts as "0".
            return (notificationManager != null && notificationManager.areNotificationsEnabled()) ? "1" : "0";
        }
        else
        {
            // Below API 26 notifications are treated as allowed.
            return "1";
        }
    }
    
    public static void RequestPermission(String permission, RuntimePermissionsReceiver receiver, String perRationale)
    {
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null)
        {
            Log.e("RuntimePermissions", "Unity activity is null");
            return;
        }
        
        if (POST_NOTIFICATIONS.equals(permission))
        {
            RequestNotificationPermission(receiver, perRationale);
            return;
        }
        
        // The POST_NOTIFICATIONS case has already returned above, so this is a plain granted
        // check.
        String checkResult = CheckPermission(permission);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            // Below API 23 no dialog can be shown, so the result from the install-time check is
            // sent at once.
            receiver.OnPermissionResult(checkResult);
            return;
        }
        
        // The dialog is launched only if the permission is not granted and perRationale does not
        // start with '0'. For example, checkResult "0" with perRationale "1" starts
        // PermissionActivity, while perRationale "0" sends "0" directly. Both strings must be
        // non-empty because charAt(0) is read.
        boolean showRationale = checkResult.charAt(0) == '0' && perRationale.charAt(0) != '0';
        if (showRationale)
        {
            // The receiver has to be stored before startActivity, because PermissionActivity reads
            // the static field when the system result comes back.
            PermissionActivity.setReceiver(receiver);
            Intent intent = new Intent(unityActivity, PermissionActivity.class);
            intent.putExtra("permission", permission);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            unityActivity.startActivity(intent);
        }
        else
        {
            // Reached when the permission is already granted ("1"), or when it is not granted and
            // perRationale starts with '0'.
            receiver.OnPermissionResult(checkResult);
        }
    }
    
    private static void RequestNotificationPermission(RuntimePermissionsReceiver receiver, String perRationale)
    {
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null)
        {
            Log.e("RuntimePermissions", "Unity activity is null");
            return;
        }
        
        String checkResult = CheckNotificationPermission();
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
        {
            // On API 33 and above, a notification permission that is not granted always launches
            // the dialog, whatever perRationale says.
            boolean showRationale = checkResult.charAt(0) == '0';
            if (showRationale)
            {
                PermissionActivity.setReceiver(receiver);
                Intent intent = new Intent(unityActivity, PermissionActivity.class);
                intent.putExtra("permission", POST_NOTIFICATIONS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                unityActivity.startActivity(intent);
            }
            else
            {
                receiver.OnPermissionResult(checkResult);
            }
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Below API 33 there is no prompt to show, so a disabled state is sent straight back
            // as "0" without starting PermissionActivity.
            if (checkResult.charAt(0) == '0')
            {
                Log.w("RuntimePermissions", "Notifications disabled. Opening notification settings.");
                receiver.OnPermissionResult("0");
            }
            else
            {
                receiver.OnPermissionResult(checkResult);
            }
        }
        else
        {
            // Below API 26 notifications are reported as allowed without any check.
            receiver.OnPermissionResult("1");
        }
    }
}
