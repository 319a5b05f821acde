/*
 * A thin relay: it only points the incoming intent at the service component and starts that
 * service with a wake lock held.
 */
package com.velbebex.styleyourtalentnew;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes GCM's RECEIVE broadcast and hands the push to GCMNotificationIntentService, keeping the
 * device awake until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(),
				GCMNotificationIntentService.class.getName());
		// setComponent reuses the received intent, so the push's extras reach the service
		// unchanged.
		startWakefulService(context, intent.setComponent(service));
	}
}
