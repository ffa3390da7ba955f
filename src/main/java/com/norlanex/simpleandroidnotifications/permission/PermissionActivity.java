/*
 * Short-lived activity that asks the system for the single permission named in its "permission"
 * extra and reports the outcome through a receiver kept in a static field. setReceiver must be
 * called before the activity starts. The result handler sends "1" if the permission is granted,
 * "0" if it is denied but a rationale should still be shown, and "2" otherwise. It then clears the
 * receiver and finishes.
 */
package com.norlanex.simpleandroidnotifications.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PermissionActivity extends Activity
{
    private static final int PERMISSIONS_REQUEST_CODE = 122655;
    private static final String EXTRA_PERMISSION = "permission";
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    
    private static RuntimePermissionsReceiver permissionReceiver;
    
    public static void setReceiver(RuntimePermissionsReceiver receiver)
    {
        permissionReceiver = receiver;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Only the first creation sends the request, so a recreated activity does not ask twice.
        if (savedInstanceState == null)
        {
            String permission = getIntent().getStringExtra(EXTRA_PERMISSION);
            if (permission == null || permission.isEmpty())
            {
                finish();
                return;
            }
            
            // Runtime requests need API 23, so on older devices the activity closes without
            // notifying the receiver.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                finish();
                return;
            }
            
            requestPermissions(new String[] {permission}, PERMISSIONS_REQUEST_CODE);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode != PERMISSIONS_REQUEST_CODE)
        {
            finish();
            return;
        }
        
        if (permissionReceiver == null)
        {
            Log.e("Unity", "Permission receiver is null!");
            finish();
            return;
        }
        
        // "2" is used when the permission is denied with no rationale to show, and also when
        // grantResults is empty, which happens if the request was interrupted.
        String result = "2";
        
        if (grantResults.length > 0)
        {
            boolean shouldShowRationale = false;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                shouldShowRationale = shouldShowRequestPermissionRationale(permissions[0]);
            }
            
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                result = "1";
            }
            else if (shouldShowRationale)
            {
                result = "0";
            }
        }
        
        permissionReceiver.OnPermissionResult(result);
        // Cleared so that a later request cannot deliver its result to a stale receiver.
        permissionReceiver = null;
        finish();
    }
}
