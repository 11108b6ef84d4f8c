/*
 * Keeps the camera flash lit as a torch for as long as the service lives. onCreate opens the
 * camera and starts a preview in torch mode, and onDestroy turns the flash off and releases the
 * camera.
 */
package com.gardevik.simpleTorchApp;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

public class myService extends Service
{
	Camera cam;

	@Override
	public void onCreate()
	{
		super.onCreate();
		cam=Camera.open();
		Camera.Parameters params=cam.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		cam.setParameters(params);
		cam.startPreview();
	}

	@Override
	public void onDestroy()
	{
		Camera.Parameters params=cam.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		cam.setParameters(params);
		cam.stopPreview();
		cam.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Null means no client can bind, so the torch is switched only by starting and stopping
		// the service.
		return null;
	}
}
