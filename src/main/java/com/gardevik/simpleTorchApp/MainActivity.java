/*
 * Turns the phone's light on and off by starting and stopping myService; the activity treats a
 * running service as the light being on and tracks that in isFlashlightOn. onCreate asks for
 * camera permission, loads a banner ad, checks for a flash, wires the two buttons and switches the
 * light on at launch. Blink mode runs a background thread that starts and stops the service every
 * 500 ms, so that thread and the UI thread both write isFlashlightOn. Every on, off and blink path
 * first calls stopBlink, so a running blink thread is always ended before the light is set steady.
 */
package com.gardevik.simpleTorchApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressWarnings("ALL")
public class MainActivity extends Activity 
{
	public static final String CAMERAUNAVAIABLEMESSAGE="The camera and flashlight are in use by another app. Please close that app first";
	public static final String FLASHLIGHTONMESSAGE = "FLash is already on!";
	public static final String FLASHLIGHTOFFMESSAGE = "FLash is already off!";
	/**
	 * Set by the first back press and cleared by every light or blink action, so only two back
	 * presses in a row exit.
	 */
	boolean pressedBackBefore=false;
	private boolean isFlashlightOn;
	private boolean isBlinking;
	static int counter=0;
	AlertDialog alertDialog1;
	ImageButton btn,flashlightSwitchImg,blinkButton;
	/**
	 * Starts false and becomes true only after updateAvailability opens the camera; every on, off
	 * and blink action checks it.
	 */
	boolean isCameraAvailable=false;
	Timer blinkTime=null;
	public boolean wasBlinking=false;
	/**
	 * The current blink thread; a new one is made on each blink start.
	 */
	Thread t= null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setFlashlightOff();
		stopService(new Intent(MainActivity.this,myService.class));
		this.finish();
		System.exit(0);
	}
	Camera.Parameters params;
	@Override
	public void onBackPressed() {
		// The second back press in a row calls onDestroy directly, which exits the process.
		if(pressedBackBefore)
			onDestroy();
		else
		{
			pressedBackBefore=true;
			Toast.makeText(getApplicationContext(), "Press Again to Exit!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * While blinking only the blink icon changes; otherwise the light icon is also matched to
	 * isFlashlightOn.
	 */
	private void updateScreen()
	{
		if (isBlinking==true)
		{
			blinkButton.setImageResource(R.drawable.blink_off);
		}
		else
		{
			blinkButton.setImageResource(R.drawable.blink_on);
			if(isFlashlightOn)
			flashlightSwitchImg.setImageResource(R.drawable.light_on);
			else if(!isFlashlightOn)
			flashlightSwitchImg.setImageResource(R.drawable.light_off);
		}
					
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		checkFirstRun();
		super.onCreate(savedInstanceState);
		// here is our perm.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// On API 23 and above the camera permission is requested with code 111; the request is
			// asynchronous, so onCreate goes on at once and the first probe may fail until it is
			// granted.
			int hasCameraPermission = checkSelfPermission("android.permission.CAMERA");
			List<String> permissions = new ArrayList<>();

			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.CAMERA");
			}

			if (!permissions.isEmpty()) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
			}
		}

		setContentView(R.layout.activity_flashlight);
		MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		flashlightSwitchImg=findViewById(R.id.flashlightSwitch);
		// Without a flash the buttons are never wired and blinkButton stays null.
		boolean isCameraFlash= getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (!isCameraFlash) 
		{
			isCameraAvailable=false;
			((TextView)findViewById(R.id.tv1)).setText("Camera flash is not available in your device");
			showNoCameraAlert();
		}
		else
		{
			blinkButton = findViewById(R.id.blink);
			blinkButton.setImageResource(R.drawable.blink_off);
			// The icon is set here, and blink sets it again on the same path.
			blinkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isBlinking==false) { // is not blinking, so change to blinking mode
						((ImageButton)v).setImageResource(R.drawable.blink_on);
					}else
						((ImageButton)v).setImageResource(R.drawable.blink_off);
					blink();
				}
			});
			// A tap turns the light off only when it is steady on; when it is off or blinking,
			// setFlashlightOn stops the blink and leaves the light steady on.
			flashlightSwitchImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isFlashlightOn==true && isBlinking==false) 
					{
						
						setFlashlightOff();						
					}else
						setFlashlightOn();
				}
			});
			setFlashlightOn();
		}
	}
	/**
	 * The flag defaults to true, so the hint dialog shows on first launch; apply then stores false
	 * so it never shows again.
	 */
	public void checkFirstRun() {

	    final String PREFS_NAME = "PREFERENCE";
	    final String PREF_FIRST_RUN_KEY = "isFirstRun";

	    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    boolean isFirstRun = prefs.getBoolean(PREF_FIRST_RUN_KEY, true);

	    // Show the usage hints only on the first run
	    if (isFirstRun) {

	        new AlertDialog.Builder(this)
				.setTitle("HOW TO USE THIS APP!")
				.setMessage(
						"*Background Running FlashLight/blinking even if your screen is off.\n" +
						"* Use Volume keys to Toggle ON/OFF.\n" +
						"* Strobe/blinking button added, also work in background and while screen off\n\n")
	        	.setNeutralButton("OK", null)
						.show();

	        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
	                .putBoolean(PREF_FIRST_RUN_KEY, false)
	                .apply();

	    }
	}

	/**
	 * Probes by opening and at once releasing the camera; a RuntimeException (in use or denied)
	 * leaves it false. Once true it is never probed or reset again.
	 */
	private void updateAvailability() {
		if(!isCameraAvailable)
		{
			try
			{
				Camera cam=Camera.open();
				cam.release();
				isCameraAvailable=true;
			}catch (RuntimeException e1) {
				isCameraAvailable=false;
			}
		}
	}
	/**
	 * Only the rate button is handled; it opens a store details view for this package through a
	 * chooser.
	 */
	public void process(View v)
	{
		if(v.getId()==R.id.btn_rate)
		{
			 Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=com.gardevik.simpleTorchApp&h=en"));
		        Intent myIntent = Intent.createChooser(intent, "Launch Market");
		        startActivity(myIntent);
		        
		}
	}
	private void showNoCameraAlert() {
		new AlertDialog.Builder(MainActivity.this)
        .setTitle("Error: No  Flash!")
        .setMessage("Flashlight not available in this Android device!")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

        })
        .setIcon(android.R.drawable.ic_dialog_alert).show();
		
	}
	
	/**
	 * Interrupting t ends the loop either at the isInterrupted check or by sleep throwing
	 * InterruptedException into the catch; join waits for that, so the light is not toggled
	 * afterwards. t is never cleared, so later calls still reset the icons.
	 */
	private void stopBlink()
	{
		pressedBackBefore=false;
		// Without the camera only the toast is shown, and the thread and icons are left as they
		// are.
		if (isCameraAvailable) {
			if(t!=null)
			{
				t.interrupt();
				try {
					t.join();
				} catch (InterruptedException e) {
				}
				blinkButton.setImageResource(R.drawable.blink_off);
				isBlinking=false;			
				if (isFlashlightOn) 
				{
					flashlightSwitchImg.setImageResource(R.drawable.light_on);
				}else
					flashlightSwitchImg.setImageResource(R.drawable.light_off);
			}
		}else
			Toast.makeText(MainActivity.this, CAMERAUNAVAIABLEMESSAGE, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Starting a blink first calls setFlashlightOff, which stops the service and clears
	 * isFlashlightOn, so the thread's first step turns the light on.
	 */
	private void blink()
	{
		pressedBackBefore=false;
		if (isCameraAvailable) 
		{
			if (isBlinking) 
			{
				stopBlink();	
				
			}
			else
			{
					setFlashlightOff();
					Toast.makeText(MainActivity.this, "Blink functionality will pause on locked screen", Toast.LENGTH_SHORT).show();
					blinkButton.setImageResource(R.drawable.blink_on);				
					isBlinking=true;		
					startBlinker();
			}
		}else
			Toast.makeText(MainActivity.this, CAMERAUNAVAIABLEMESSAGE, Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * The loop runs at most 20000 steps of 500 ms, which is 10000 seconds (about 2.8 hours); after
	 * that the thread ends and the light keeps its last state.
	 */
	private void startBlinker()
	{
	    t = new Thread(){
	    @Override
		    public void run() {
		      int i=0;
		      try {
		      // Each step flips the light, so one on and off cycle takes 1 second.
		      while ( i<20000 && !isInterrupted()) {
		              if (isFlashlightOn) 
		              {
		            	  setBlinkingOff();
                      }
		              else
		            	  setBlinkingOn();
			      sleep(500);
		              ++i;
		            }
		          }
		          catch (Exception e) {
		            e.printStackTrace();
		          }
		    }
	    };

	    t.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Volume down turns the light on. While blinking, a step that has just turned the light
		 // on gives only the toast; otherwise setFlashlightOn ends the blink.
		 if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		 {
			if(isFlashlightOn)
			{
			      Toast.makeText(this, FLASHLIGHTONMESSAGE, Toast.LENGTH_SHORT).show();	
			}
			else
			{
				setFlashlightOn();
			}
		    return true;
		  }
		  else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		  {
		    // Volume up also ends a blink; returning true consumes the key, so the system volume
		    // does not change.
		    if(isFlashlightOn || isBlinking)
			{
		    	setFlashlightOff();
			}
			else
			{
				 Toast.makeText(this, FLASHLIGHTOFFMESSAGE, Toast.LENGTH_SHORT).show();
			}
		    return true;
		  }
		  else
		  {
			  return super.onKeyDown(keyCode, event);
		  }
	     
	}
	
	private void setFlashlightOff() 
	{
		pressedBackBefore=false;
		if (isCameraAvailable) 
		{
			stopBlink();
			// The blink thread may have left isFlashlightOn false, in which case stopBlink alone
			// ends the run and myService is not stopped again.
			if (isFlashlightOn==true) 
			{
					flashlightSwitchImg.setImageResource(R.drawable.light_off);
					stopService(new Intent(MainActivity.this,myService.class));
					isFlashlightOn=false;
			}
		}else
			Toast.makeText(MainActivity.this, CAMERAUNAVAIABLEMESSAGE, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Probes the camera again before acting. It starts the service even when it is already
	 * running.
	 */
	private void setFlashlightOn() 
	{
		pressedBackBefore=false;
		updateAvailability();
		if (isCameraAvailable) 
		{
			stopBlink();
			flashlightSwitchImg.setImageResource(R.drawable.light_on);
		    startService(new Intent(MainActivity.this,myService.class));
			isFlashlightOn=true;
		}else
			Toast.makeText(MainActivity.this, CAMERAUNAVAIABLEMESSAGE, Toast.LENGTH_SHORT).show();	
	}
	/**
	 * Called from the blink thread; synchronized on the activity so the two setters do not
	 * interleave.
	 */
	private synchronized void setBlinkingOn()
	{
		startService(new Intent(MainActivity.this,myService.class));
		isFlashlightOn=true;
	}
	private synchronized void setBlinkingOff()
	{
		stopService(new Intent(MainActivity.this,myService.class));
		isFlashlightOn=false;
	}
}
