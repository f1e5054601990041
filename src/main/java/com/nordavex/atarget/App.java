/*
 * Keeps the application context in a static field, set in onCreate, so code that has no Context
 * can fetch it through getContext; until then the getter returns null unless setContext was
 * called. onInit is an empty text-to-speech callback.
 */
package com.nordavex.atarget;

import android.app.Application;
import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Holds the application context.
 */
public class App extends Application implements TextToSpeech.OnInitListener{

	private static Context _mContext;
 
    public static Context getContext() {
        return _mContext;
    }

    public static void setContext(Context context) {
        App._mContext = context;        
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the application context rather than this activity-independent reference's
        // alternatives, so it outlives any activity.
        setContext(getApplicationContext());
    }

    @Override
    public void onInit(int status) {
    }
}
