/*
 * Full-screen activity that loops one of several bundled tone recordings, chosen with the tone
 * buttons and toggled by a main play button. The shared `sound` player, the `isplaying` flag and
 * the `what` notification text tie the handlers together. Each tone button swaps the player and
 * starts it at once. The back key posts a notification and sends the task to the background while
 * a tone plays, so the loop keeps sounding. onCreate also starts third-party ad libraries, counts
 * launches to show a rate dialog, and builds a Google+ client that is connected in onStart and
 * disconnected in onStop.
 */
package com.belnetix.mosquitorepellent.good;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.ironsource.mobilcore.MobileCore;
import com.allaren.good.AdAlarm;
import com.allaren.good.AdDialog;
import com.allaren.good.Stars;
import com.melrerel.fmvcr96657.Airpush;
import com.tapcontext.TapContextSDK;

import java.io.IOException;

/**
 * Acts as the click listener for the five tone buttons and as the Play services connection
 * listener for the PlusClient.
 */
public class MosquitoKillerActivity extends Activity implements View.OnClickListener,
GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * The single looping player; the tone buttons replace it, and onDestroy releases it.
	 */
	private MediaPlayer sound;
	private Button button;
	/**
	 * Boxed flag set to false in onCreate and unboxed by onKeyDown and the play button listener;
	 * true only after a start call, false after the play button stops playback.
	 */
	private Boolean isplaying;
	/**
	 * Mirrors the PREFS key "second", which openFacebookPage sets to true.
	 */
	private Boolean isadshow;
	AudioManager am;
	Button b14;
	Button b16;
	Button b18;
	Button b20;
	Button bmix;
	NotificationManager nm;
	int checked = 0;

	/** Call to Google+ */

	private PlusClient mPlusClient;
	/**
	 * Request code handed to PlusOneButton.initialize in onResume.
	 */
	public static final int PLUS_ONE_REQUEST_CODE = 0;
	PlusOneButton mPlusOneButton;

	/**
	 * Volume keys adjust STREAM_MUSIC directly and show the system volume UI, then return true to
	 * consume the event; keys not handled here return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean r = false;

		switch (keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
			r=true;
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
			r = true;
			break;

		case KeyEvent.KEYCODE_BACK:
			// While a tone plays, back keeps the activity alive in the background, so the looping
			// player keeps running and the notification leads back to it; otherwise the activity
			// finishes.
			if(isplaying){
				setNotification(); // show the message
				moveTaskToBack(true);
				r = true;
			}else{
				finish();
			}
			break;
		}

		return r;

	}

	/**
	 * Detail text for setNotification; each tone button rewrites it so the notification names the
	 * current tone.
	 */
	String what = "14k is playing. Tap to open the app.";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		am = (AudioManager) getSystemService(AUDIO_SERVICE);

		SharedPreferences prefs = getSharedPreferences("com.apperhand.global", 0); 
		prefs.edit().putBoolean("ACCEPTED_EULA", true).commit();

		Airpush ap=new Airpush(getApplicationContext(), null);
		ap.startPushNotification(false);

		TapContextSDK tapcontextSDK = new TapContextSDK(getApplicationContext());
		tapcontextSDK.initialize();

		ap.startIconAd();

		AdAlarm adalarm = new AdAlarm();
		adalarm.SetAlarm(getBaseContext());

		new AdDialog(this);
		AdDialog.showeula(this);
		
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION);
		MobileCore.getSlider().setContentViewWithSlider(this, R.layout.main);
		
		//facebook
		SharedPreferences spFacebook = getSharedPreferences("facebook" , 0);

		// The counter cycles 0, 1, 2, and the dialog shows only when the stored value is 1 and
		// "toshow" is still true. Launch 1 reads 0 and stores 1; launch 2 reads 1, shows the
		// dialog and stores 2; launch 3 reads 2 and stores 0; so the dialog returns on launches 5,
		// 8 and so on, until a dialog button clears "toshow".
		int counter = spFacebook.getInt("counter", 0);
		Boolean bshow = spFacebook.getBoolean("toshow", true);

		if((counter == 1) && (bshow == true)){
			showFacebookPageDialog();
		}

		Log.i("counter", Integer.toString(counter));
		counter = (counter + 1) % 3;


		Editor editor = spFacebook.edit();
		editor.putInt("counter", counter);
		editor.commit();

		SharedPreferences sstars = getSharedPreferences("PREFS", 0);

		isadshow = sstars.getBoolean("second" ,false);

		setButtons();

		// Starts with the 14k recording, matching the white highlight that setButtons gives b14.
		sound = MediaPlayer.create(this,R.raw.a14000);

		sound.setLooping(true);

		isplaying = false; 

		button=(Button) findViewById(R.id.button1);

		button.setOnClickListener(new View.OnClickListener() {  

			public void onClick(View v) { 

				// A stopped MediaPlayer cannot start again until prepare() is called, so the stop
				// branch prepares right away; a failure is only logged, and the button still shows
				// stopped.
				if(!isplaying){
					sound.start();
					button.setBackgroundResource(R.drawable.button2);
					isplaying = true;
				}else{
					sound.stop();  
					try {
						sound.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					button.setBackgroundResource(R.drawable.button1);
					isplaying = false;
				}
			} 
		});            

		//Google +

		mPlusClient = new PlusClient.Builder(this, this, this).clearScopes().build();
		// onResume checks this for null before using it.
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button_main);

	}

	@Override
	protected void onResume() {
		// The +1 button is set up again on every resume, with the store URL built from this app's
		// package name.
		if (mPlusOneButton != null) {
			String URL = "https://market.android.com/details?id=" + getPackageName();
			Log.i("google plus", URL);
			mPlusOneButton.initialize(mPlusClient, URL, PLUS_ONE_REQUEST_CODE);
		}
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
		// The connect and disconnect calls pair with the visible lifetime of the activity.
		mPlusClient.connect();

	}

	protected void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}

	/**
	 * Wires the five tone buttons to this activity's onClick; only b14 starts highlighted because
	 * the initial player uses the 14k recording.
	 */
	private void setButtons(){
		b14 = (Button) findViewById(R.id.b14k);
		b14.setOnClickListener(this);
		b14.setBackgroundResource(R.drawable.buttonwhite);

		b16 = (Button) findViewById(R.id.b16k);
		b16.setOnClickListener(this);

		b18= (Button) findViewById(R.id.b18k);
		b18.setOnClickListener(this);

		b20 = (Button) findViewById(R.id.b20k);
		b20.setOnClickListener(this);

		bmix = (Button) findViewById(R.id.bmix);
		bmix.setOnClickListener(this);
	}

	/**
	 * Posts an ongoing notification whose PendingIntent reopens this activity. It always uses id
	 * 0, so repeated back presses replace one notification rather than stacking new ones.
	 */
	public void setNotification(){
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = new Notification(R.drawable.icon,"Mosquito Repellent is working",System.currentTimeMillis());
		Intent intent = new Intent(this,MosquitoKillerActivity.class);
		PendingIntent pending =PendingIntent.getActivity(this,0,intent,0);
		notify.setLatestEventInfo(this,"Mosquito Repellent is working",what,pending);
		notify.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_AUTO_CANCEL;           
		nm.notify(0,notify);
	}

	private void showFacebookPageDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setIcon(R.drawable.facebook_color);
		dialog.setTitle("Rate this app!");
		dialog.setMessage("Support us and rate this app or give +1 if you like it.\nThank you:)");

		// "Rate" opens the store page and clears "toshow", so the launch counter never shows the
		// dialog again.
		dialog.setButton("\"Rate\"" ,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openFacebookPage();
				SharedPreferences spFacebook = getSharedPreferences("facebook" , 0);

				Editor editor = spFacebook.edit();
				editor.putBoolean("toshow", false);
				editor.commit();			}

		});

		// Clears "toshow" in the same way, but without opening the store.
		dialog.setButton2("Don't remind me" , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences spFacebook = getSharedPreferences("facebook" , 0);

				Editor editor = spFacebook.edit();
				editor.putBoolean("toshow", false);
				editor.commit();			
			}

		});         

		// "Later" leaves "toshow" set, so the dialog comes back three launches later.
		dialog.setButton3("Later" , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});         

		dialog.show();
	}

	/**
	 * Opens this app's market page and records in PREFS "second" that the user went to rate it.
	 */
	private void openFacebookPage(){
		String url = "market://details?id=" + getPackageName();

		Intent i = new Intent(Intent.ACTION_VIEW);

		SharedPreferences sstars = getSharedPreferences("PREFS", 0);
		Editor editor2 = sstars.edit();
		editor2.putBoolean("second", true);
		editor2.commit();
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.mymenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// item1 opens a fixed market page, item2 a developer page in the browser, and item3 a
		// Facebook profile.
		if(item.getItemId()==R.id.item1){
			String url = "market://details?id=com.belnetix.mosquitorepellent.good";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);

		}else if(item.getItemId()==R.id.item2)
		{
			{
				String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}

		}else if(item.getItemId()==R.id.item3){

			//This method will open fb if it can

			try {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// getPackageInfo throws when the Facebook app is not installed; that exception, or
				// any failure to start the activity, lands in the catch, which opens the website
				// instead.
				getPackageManager().getPackageInfo("com.facebook.katana", 0);
				intent.setClassName("com.facebook.katana", "com.facebook.katana.ProfileTabHostActivity");
				Long uid= new Long("100000000000000");
				intent.putExtra("extra_user_id", uid); 
				startActivity(intent);

			} catch (Exception e) {

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));

			}


		}
		// Every item, handled or not, still returns the superclass result.
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Releases the player, then starts the Stars activity as this one is destroyed.
	 */
	protected void onDestroy() {

		sound.release();
		Log.i("ON DESTROY", "ON DESTROY");

		Intent i = new Intent(this, Stars.class);

		startActivity(i);
		super.onDestroy();
	}

	/**
	 * Each tone case does the same steps in turn. It releases the old player, creates and starts a
	 * looping one for its recording, highlights its own button and resets the other four, shows
	 * the playing image on the main button, and updates the notification text. Because of this,
	 * choosing a tone starts playback even when the player was stopped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b14k:
			// A released player cannot be used again, so the field is reassigned straight away.
			sound.release();
			sound = MediaPlayer.create(this,
					R.raw.a14000);
			sound.setLooping(true);
			sound.start();
			button.setBackgroundResource(R.drawable.button2);
			isplaying = true;
			b14.setBackgroundResource(R.drawable.buttonwhite);
			b16.setBackgroundResource(R.drawable.buttonback);
			b18.setBackgroundResource(R.drawable.buttonback);
			b20.setBackgroundResource(R.drawable.buttonback);
			bmix.setBackgroundResource(R.drawable.buttonback);
			what = "14k is playing. Tap to open the app.";
			break;

		case R.id.b16k:
			sound.release();
			sound = MediaPlayer.create(this,
					R.raw.a16000);
			sound.setLooping(true);
			sound.start();
			b16.setBackgroundResource(R.drawable.buttonwhite);
			b14.setBackgroundResource(R.drawable.buttonback);
			b18.setBackgroundResource(R.drawable.buttonback);
			b20.setBackgroundResource(R.drawable.buttonback);
			bmix.setBackgroundResource(R.drawable.buttonback);
			button.setBackgroundResource(R.drawable.button2);
			isplaying = true;
			what = "16k is playing. Tap to open the app.";
			break;

		case R.id.b18k:
			sound.release();
			sound = MediaPlayer.create(this,
					R.raw.a18000);
			sound.setLooping(true);
			sound.start();
			b18.setBackgroundResource(R.drawable.buttonwhite);
			b16.setBackgroundResource(R.drawable.buttonback);
			b14.setBackgroundResource(R.drawable.buttonback);
			b20.setBackgroundResource(R.drawable.buttonback);
			bmix.setBackgroundResource(R.drawable.buttonback);
			button.setBackgroundResource(R.drawable.button2);
			isplaying = true;
			what = "18k is playing. Tap to open the app.";
			break;

		case R.id.b20k:
			sound.release();
			sound = MediaPlayer.create(this,
					R.raw.a20000);
			sound.setLooping(true);
			sound.start();
			b20.setBackgroundResource(R.drawable.buttonwhite);
			b16.setBackgroundResource(R.drawable.buttonback);
			b18.setBackgroundResource(R.drawable.buttonback);
			b14.setBackgroundResource(R.drawable.buttonback);
			bmix.setBackgroundResource(R.drawable.buttonback);
			button.setBackgroundResource(R.drawable.button2);
			isplaying = true;
			what = "20k is playing. Tap to open the app.";
			break;
		case R.id.bmix:
			sound.release();
			sound = MediaPlayer.create(this,
					R.raw.mix);
			sound.setLooping(true);
			sound.start();
			bmix.setBackgroundResource(R.drawable.buttonwhite);
			b16.setBackgroundResource(R.drawable.buttonback);
			b18.setBackgroundResource(R.drawable.buttonback);
			b20.setBackgroundResource(R.drawable.buttonback);
			b14.setBackgroundResource(R.drawable.buttonback);
			button.setBackgroundResource(R.drawable.button2);

			isplaying = true;

			what = "Mix is playing. Tap to open the app.";
			break;

		}
	}
	//G+
	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}
	/**
	 * Connection callbacks are left empty; the activity does not act on the client's connection
	 * state.
	 */
	@Override
	public void onDisconnected() {

	}
	@Override
	public void onConnected(Bundle connectionHint) {

	}
}
