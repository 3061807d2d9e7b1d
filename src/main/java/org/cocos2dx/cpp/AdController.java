/*
 * Keeps a static AdController created by init; initAd builds a separate AppActivity object, and
 * initUnitVideo here only logs.
 */
package org.cocos2dx.cpp;

import android.util.Log;

public class AdController {
    public AppActivity aa;
    
    public static AdController adController;
    public static void init(){
        
        adController = new AdController();
        
    }
    public static void initUnitVideo()
    {
        Log.e("tag", "videoPlay");

        
    }
    public void initAd() {
        
        aa = new AppActivity();
       
    }
}
