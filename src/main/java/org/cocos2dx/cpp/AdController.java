/*
 * Keeps a static instance made by init and an AppActivity made by initAd; initUnitVideo here only
 * writes a log line.
 */
package org.cocos2dx.cpp;

import android.util.Log;

public class AdController {
    public AppActivity appActivity;
    
    public static AdController adController;
    public static void init(){
        
        adController = new AdController();
        
    }
    public static void initUnitVideo()
    {
        Log.e("tag", "videoPlay");

        
    }
    public void initAd() {
        
        appActivity = new AppActivity();
       
    }
}
