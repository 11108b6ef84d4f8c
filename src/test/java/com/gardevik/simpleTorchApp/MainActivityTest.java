/*
 * Robolectric tests of MainActivity's visible behavior and of myService. start() sets the flash
 * feature and then builds a fully set-up activity. icon(), press() and assertService() read the
 * drawable a button shows, click a view, and check the service starts and stops the app recorded.
 * BusyCamera replaces Camera.open with one that throws, and the last test drives myService
 * directly.
 */
package com.gardevik.simpleTorchApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	Application app=RuntimeEnvironment.getApplication();
	MainActivity activity;

	/**
	 * The feature is set before the build so the activity sees it while it is created. Calling
	 * this twice in one test builds a second activity that shares the same preferences.
	 */
	MainActivity start(boolean flash)
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		return activity=Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	int icon(int id)
	{
		return shadowOf(((ImageButton)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void press(int id)
	{
		activity.findViewById(id).performClick();
	}

	/** The next recorded start (true) or stop (false) is of myService; recorded starts are then cleared. */
	void assertService(boolean started)
	{
		// Both getters consume one recorded intent. If none is recorded, the intent is null and
		// the test fails.
		Intent intent=started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
		assertEquals(myService.class.getName(), intent.getComponent().getClassName());
		// Only starts are cleared, so stops stay queued and later calls read them in order.
		shadowOf(app).clearStartedServices();
	}

	@Test
	public void startAsksForCameraShowsAdAndLightsAtOnce()
	{
		start(true);
		assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertService(true);
		assertEquals(R.drawable.light_on, icon(R.id.flashlightSwitch));
	}

	@Test
	public void usageHintsShowOnFirstStartOnly()
	{
		start(true);
		assertEquals("HOW TO USE THIS APP!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(app.getSharedPreferences("PREFERENCE", 0).getBoolean("isFirstRun", true));
		ShadowAlertDialog.reset();
		start(true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void switchTogglesLightAndGivesSteadyLightWhileBlinking() throws Exception
	{
		start(true);
		press(R.id.flashlightSwitch);
		assertService(false);
		assertEquals(R.drawable.light_off, icon(R.id.flashlightSwitch));
		press(R.id.flashlightSwitch);
		assertService(true);
		assertEquals(R.drawable.light_on, icon(R.id.flashlightSwitch));
		// The short sleep lets blinking begin before the switch is pressed. The switch then must
		// stop blinking and leave a steady light. The join waits at most one second.
		press(R.id.blink);
		Thread.sleep(200);
		press(R.id.flashlightSwitch);
		assertEquals(R.drawable.light_on, icon(R.id.flashlightSwitch));
		assertEquals(R.drawable.blink_off, icon(R.id.blink));
		activity.t.join(1000);
		assertFalse(activity.t.isAlive());
	}

	@Test
	public void blinkStrobesUntilPressedAgain() throws Exception
	{
		start(true);
		// Drops the start made at launch, so the start checked after sleeping comes from blinking.
		shadowOf(app).clearStartedServices();
		press(R.id.blink);
		// Starting to blink first stops the steady torch.
		assertService(false);
		assertEquals("Blink functionality will pause on locked screen", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.blink_on, icon(R.id.blink));
		// After 1.4 s at least one strobe on and one strobe off must have been recorded.
		Thread.sleep(1400);
		assertService(true);
		assertService(false);
		press(R.id.blink);
		activity.t.join(1000);
		assertFalse(activity.t.isAlive());
		assertEquals(R.drawable.blink_off, icon(R.id.blink));
	}

	@Test
	public void volumeKeysSwitchOrSayAlready()
	{
		start(true);
		// Volume down while already lit only shows the "on" message. Volume up during blinking
		// stops the blinking, and a second volume up reports the light is already off.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		assertEquals(MainActivity.FLASHLIGHTONMESSAGE, ShadowToast.getTextOfLatestToast());
		press(R.id.blink);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertEquals(R.drawable.blink_off, icon(R.id.blink));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertEquals(MainActivity.FLASHLIGHTOFFMESSAGE, ShadowToast.getTextOfLatestToast());
		shadowOf(app).clearStartedServices();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertService(true);
		assertEquals(R.drawable.light_on, icon(R.id.flashlightSwitch));
	}

	@Test
	public void backTwiceInARowEndsTheApp()
	{
		start(true);
		// Turns System.exit into a SecurityException that carries the status, so the test JVM
		// survives. checkPermission allows everything else, including the reset in the finally
		// block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit "+status);
			}
		});
		try {
			activity.onBackPressed();
			assertEquals("Press Again to Exit!", ShadowToast.getTextOfLatestToast());
			press(R.id.flashlightSwitch);
			activity.onBackPressed();
			activity.onBackPressed();
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
			// Exactly two toasts must have appeared by the time of the exit.
			assertEquals(2, ShadowToast.shownToastCount());
		} finally {
			System.setSecurityManager(null);
		}
		// Two stop requests must be recorded, one of them from switching the light off.
		assertService(false);
		assertService(false);
	}

	@Test
	public void rateOpensMarketChooser()
	{
		start(true);
		// Drops the activities started during setup, so the next one is the chooser.
		shadowOf(activity).clearNextStartedActivities();
		press(R.id.btn_rate);
		Intent chooser=shadowOf(activity).getNextStartedActivity();
		assertEquals("Launch Market", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("market://details?id=com.gardevik.simpleTorchApp&h=en", ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	@Test
	public void noFlashSaysSo()
	{
		start(false);
		assertEquals("Camera flash is not available in your device", ((TextView)activity.findViewById(R.id.tv1)).getText().toString());
		assertEquals("Error: No  Flash!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Without a flash, no service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Makes Camera.open fail, as when the camera is held elsewhere.
	 */
	@Implements(Camera.class)
	public static class BusyCamera
	{
		@Implementation
		protected static Camera open()
		{
			throw new RuntimeException("in use");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraLeavesLightOffAndSaysSo()
	{
		start(true);
		press(R.id.flashlightSwitch);
		press(R.id.blink);
		// Launch and the two presses together must show three toasts, the latest saying the camera
		// is unavailable.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(MainActivity.CAMERAUNAVAIABLEMESSAGE, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceHoldsTorchUntilStopped()
	{
		// Builds the service directly with startCommand(flags 0, startId 1); the torch is lit in
		// onCreate.
		ServiceController<myService> service=Robolectric.buildService(myService.class).create().startCommand(0, 1);
		Camera cam=service.get().cam;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		assertTrue(shadowOf(cam).isPreviewing());
		service.destroy();
		// After destroy, the camera is released and its flash mode is back to off.
		assertTrue(shadowOf(cam).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
	}
}
