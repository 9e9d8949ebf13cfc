package com.brilano.tracking;

import android.os.Bundle;

import com.brilano.zensdk.ZenLog;

/**
 * What a provider may leave to the base: onCreate and setProperty only log.
 */
public abstract class ZenTrackingProviderBase implements ITrackingProvider {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ZenLog.print(TAG, getName() + ".onCreate");
	}

	@Override
	public void setProperty(String key, String value) {
		ZenLog.print(TAG, getName() + " ignores property " + key);
	}
}
