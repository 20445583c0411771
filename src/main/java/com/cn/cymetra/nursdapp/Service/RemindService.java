/*
 * Service whose onBind returns null, so no client can bind to it.
 */
package com.cn.cymetra.nursdapp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemindService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
}
