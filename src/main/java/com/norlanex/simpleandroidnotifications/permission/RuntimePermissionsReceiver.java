package com.norlanex.simpleandroidnotifications.permission;

/**
 * Results arrive as strings; "2" also covers a cancelled request.
 */
public interface RuntimePermissionsReceiver
{
    // Possible permission results:
    // 0 - user refused, 1 - user allowed, 2 - user refused with “do not ask again”
    void OnPermissionResult(String permission);
}
