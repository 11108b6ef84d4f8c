package com.gardevik.simpleTorchApp;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

/**
 * The light itself: while it runs, the camera's flash stays in torch mode, also with the screen
 * off or the app in the background. Repeated starts reach the same instance, so the camera is
 * opened once.
 */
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
		return null;
	}
}
