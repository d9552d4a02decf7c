/*
 * Starts the Airpush smart-wall and icon ads and a TapContext ad, schedules the AdAlarm repeating
 * alarm, then stops itself, so no work outlives onStart.
 */
package com.allaren.good;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melrerel.fmvcr96657.Airpush;
import com.tapcontext.TapContextSDK;

public class AdSerwis extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		Airpush ap = new Airpush(getApplicationContext(),null);
		Log.i("ad", "wall");
		ap.startSmartWallAd();
	
		ap.startIconAd();
		TapContextSDK tcSdk = new TapContextSDK(this.getApplicationContext());
		tcSdk.showAd();
		AdAlarm adalarm = new AdAlarm();
		adalarm.SetAlarm(this.getBaseContext());
		stopSelf();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.e("zamykam tymczasowy serwis z reklamami","onDestroy");
	}
}
