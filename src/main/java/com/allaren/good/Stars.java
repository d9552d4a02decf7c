/*
 * Decides on each creation whether to ask the user to rate the app. A "stars" flag in the "PREFS"
 * preferences chooses between the rating screen and a MobileCore offer wall that closes the
 * activity once it confirms. On the rating screen, the rate button stores false and opens the
 * store listing, and the other button stores true and closes. The PlusClient is built only on the
 * rating branch. It is connected in onStart, disconnected in onStop and handed to the +1 button in
 * onResume, and the null checks there skip these steps on the offer-wall branch.
 */
package com.allaren.good;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.belnetix.mosquitorepellent.good.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class Stars extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * Request code passed to the +1 button in onResume.
     */
    public static final int PLUS_ONE_REQUEST_CODE = 0;

    PlusOneButton mPlusOneButton;

    private PlusClient mPlusClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences prefs = getSharedPreferences("PREFS", 0);
        // A missing key reads as true, so a first launch shows the rating screen.
        boolean askStars = prefs.getBoolean("stars", true);

        // Only the rate button stores false, so once the user has been sent to the store, later
        // launches show the offer wall instead.
        if (askStars == false) {

            MobileCore.showOfferWall(this, new CallbackResponse() {

                @Override
                public void onConfirmation(TYPE type) {
                    // No layout was set on this branch, so finishing after the offer wall confirms
                    // leaves no empty screen behind.
                    Stars.this.finish();
                }
            });
        } else {
            setContentView(R.layout.stars);
            // The client is built with no scopes and only on this branch, which is how the
            // lifecycle methods tell the branches apart.
            mPlusClient = new PlusClient.Builder(this, this, this).clearScopes().build();
            mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
            Button stars = (Button) findViewById(R.id.rate);
            stars.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the store URI from this app's own package name, so it always points
                    // at the installed app's listing.
                    String url = "market://details?id=" + getPackageName();
                    Log.i("test", "market://details?id=" + getPackageName());
                    Intent i1 = new Intent(Intent.ACTION_VIEW);
                    SharedPreferences sstars = getSharedPreferences("PREFS", 0);
                    SharedPreferences.Editor editor2 = sstars.edit();
                    editor2.putBoolean("stars", false);
                    // commit writes synchronously before the store opens, so the flag is saved
                    // even if this activity is then killed.
                    editor2.commit();
                    i1.setData(Uri.parse(url));
                    startActivity(i1);

                }
            });


            Button dont = (Button) findViewById(R.id.dont);
            dont.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sstars = getSharedPreferences("PREFS", 0);
                    SharedPreferences.Editor editor2 = sstars.edit();
                    // Storing true keeps the rating prompt coming back on later launches.
                    editor2.putBoolean("stars", true);
                    editor2.commit();
                    finish();

                }
            });

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences prefs = getSharedPreferences("PREFS", 0);

        // mPlusClient is null when the offer wall was shown, so nothing connects.
        if (null != mPlusClient) {
            mPlusClient.connect();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences prefs = getSharedPreferences("PREFS", 0);


        if (null != mPlusClient) {
            mPlusClient.disconnect();

        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult status) {
    }


    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    protected void onResume() {
        SharedPreferences prefs = getSharedPreferences("PREFS", 0);

        if (null != mPlusOneButton) {

            String URL = "https://market.android.com/details?id=" + getPackageName();
            Log.i("google plus", URL);
            // Runs on every resume with the web listing URL, after onStart has begun connecting
            // the client.
            mPlusOneButton.initialize(mPlusClient, URL, PLUS_ONE_REQUEST_CODE);
        }
        super.onResume();
    }
}
