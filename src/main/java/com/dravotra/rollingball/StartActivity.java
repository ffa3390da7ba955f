/*
 * Unity player activity that, once the base onCreate setup has run, calls a static screen-layout
 * check from NativeUtils.
 */
package com.dravotra.rollingball;

import android.os.Bundle;

import com.drarerix.util.NativeUtils;
import com.unity3d.player.UnityPlayerActivity;

public class StartActivity extends UnityPlayerActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		NativeUtils.CheckScreenLayout();

	}

}
