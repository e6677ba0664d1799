package com.ld.p3;

import com.ld.lib.LDActivity;
import com.ld.lib.SdkManager;

/**
 * The launcher activity: the H5 shell with the ShiHeYi channel behind the page's SDK calls.
 */
public class MainActivity extends LDActivity
{
	@Override
	protected void initSdk()
	{
		SdkManager.getInstance().InitWithSdkBase( this, new ShiHeYiSdk( this ) );
	}
}
