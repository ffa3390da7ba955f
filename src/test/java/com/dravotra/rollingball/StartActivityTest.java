/*
 * Launches the app the way the launcher does and checks the resulting window. The package's launch
 * intent must name StartActivity. The activity built from it must register itself as
 * UnityPlayer.currentActivity, extend into short-edge display cutouts and lay out full screen
 * behind stable system bars.
 */
package com.dravotra.rollingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
    @Test
    public void launcherStartsTheGameFullScreenIntoTheCutout()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        // The activity must be the one the Unity bridge reads as current, which the calls in the
        // other tests rely on.
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
