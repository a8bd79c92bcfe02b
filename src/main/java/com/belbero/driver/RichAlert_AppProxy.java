/*
 * Hooks the uni-app application lifecycle to initialize LocationOpenApi when the Application is
 * created.
 */
package com.belbero.driver;

import android.app.Application;
import android.util.Log;

import com.hdgq.locationlib.LocationOpenApi;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class RichAlert_AppProxy implements UniAppHookProxy {


    @Override
    public void onCreate(Application application) {
        //初始化SDK
		try{
			// Init errors are only logged, not rethrown.
			LocationOpenApi.init(application);
		}
		catch(Exception e){
			Log.i("auth",String.valueOf(e.getMessage()));
		}
    }


    @Override
    public void onSubProcessCreate(Application application) {

    }
}
