/*
 * Drives MainActivity by hand under Robolectric: each line read from standard input is a key or
 * button press, and after each press a line describing the screen and the torch is printed. The
 * Host shadow queues every startService and stopService call in order. show() drains that queue to
 * create or destroy a real myService, then reads toasts, dialogs, icons, the flash mode and any
 * started activity. Run with the system property flash=false to simulate a device without a flash.
 */
package com.gardevik.simpleTorchApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.Host.class)
public class Launch
{
	/** Starts and stops of services, in the order the app asks for them. */
	static final ConcurrentLinkedQueue<Boolean> requests=new ConcurrentLinkedQueue<>();
	/**
	 * Null while no myService runs; show() creates it on a start request and destroys it on a stop
	 * request.
	 */
	ServiceController<myService> service;
	MainActivity activity;
	/**
	 * Counts already printed, so each line reports only toasts and dialogs that are new since the
	 * last one.
	 */
	int toasts,dialogs;

	/**
	 * Shadows the context implementation so each start or stop is queued before Robolectric's own
	 * handling, which still records the intent.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class Host extends ShadowContextImpl
	{
		@Implementation
		protected ComponentName startService(Intent intent)
		{
			requests.add(true);
			return super.startService(intent);
		}

		@Implementation
		protected boolean stopService(Intent intent)
		{
			requests.add(false);
			return super.stopService(intent);
		}
	}

	@Test
	public void run() throws Exception
	{
		// The flash feature is present unless the property is exactly "false"; an absent property
		// gives true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, !"false".equals(System.getProperty("flash")));
		// Marks the end of output even when the app calls System.exit, as a double back press does
		// in MainActivityTest.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("process ended")));
		activity=Robolectric.buildActivity(MainActivity.class).setup().get();
		show();
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		// Each input line is one press, and the loop ends at end of input. Names map as follows:
		// "BACK" goes to onBackPressed; "VOLUME_UP" becomes KEYCODE_VOLUME_UP; any other non-blank
		// name is looked up as a view id, so "blink" clicks R.id.blink; a blank line only reprints
		// the state.
		for (String press; (press=in.readLine())!=null; )
		{
			press=press.trim();
			if (press.equals("BACK"))
				activity.onBackPressed();
			else if (press.startsWith("VOLUME_"))
				activity.onKeyDown(KeyEvent.keyCodeFromString("KEYCODE_"+press), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_"+press)));
			else if (!press.isEmpty())
				activity.findViewById(activity.getResources().getIdentifier(press, "id", activity.getPackageName())).performClick();
			show();
		}
	}

	/** Runs or ends myService as asked, then prints one line of what a person sees. */
	void show()
	{
		// Runs work posted to the main looper first, so requests it makes are in the queue before
		// it is drained.
		shadowOf(activity.getMainLooper()).idle();
		for (Boolean start; (start=requests.poll())!=null; )
		{
			// A start while a service already runs, or a stop with none running, is ignored, so
			// duplicate requests never open the camera twice.
			if (start && service==null)
				service=Robolectric.buildService(myService.class).create();
			else if (!start && service!=null)
			{
				service.destroy();
				service=null;
			}
		}
		StringBuilder line=new StringBuilder();
		// Only the latest toast text is available, so two toasts in one step print as one.
		if (ShadowToast.shownToastCount()>toasts)
			line.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append(" | ");
		toasts=ShadowToast.shownToastCount();
		List<Dialog> shown=ShadowDialog.getShownDialogs();
		// dialogs is advanced here rather than reset, so the next line continues from the first
		// unprinted dialog.
		for (; dialogs<shown.size(); dialogs++)
			line.append("dialog: ").append(shadowOf(shown.get(dialogs)).getTitle()).append(" | ");
		line.append("tv1: ").append(((TextView)activity.findViewById(R.id.tv1)).getText());
		line.append(" | switch: ").append(icon(R.id.flashlightSwitch)).append(" | blink: ").append(icon(R.id.blink));
		// The flash is "lit" only when a service exists and its camera is in torch mode.
		line.append(" | flash: ").append(service!=null && Camera.Parameters.FLASH_MODE_TORCH.equals(service.get().cam.getParameters().getFlashMode()) ? "lit" : "dark");
		// getNextStartedActivity consumes the intent, so each opened activity is printed once.
		Intent opened=shadowOf(activity).getNextStartedActivity();
		if (opened!=null)
			line.append(" | opened: ").append(opened.getAction());
		// For a chooser such as the rate button's, this adds its title and the data of the wrapped
		// intent.
		if (opened!=null && opened.hasExtra(Intent.EXTRA_INTENT))
			line.append(" ").append(opened.getStringExtra(Intent.EXTRA_TITLE)).append(" ").append(((Intent)opened.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		System.out.println(line);
	}

	/**
	 * Returns the resource entry name of the drawable the button shows, such as "light_on".
	 */
	String icon(int id)
	{
		return activity.getResources().getResourceEntryName(shadowOf(((ImageButton)activity.findViewById(id)).getDrawable()).getCreatedFromResId());
	}
}
