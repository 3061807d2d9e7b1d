/*
 * Hosts the Cocos2d-x game on Android and connects it to native code, billing, analytics and Unity
 * Ads. onCreate stores the activity in the static app field, which static methods such as
 * doBilling and the statistics helpers read. It then starts ads, sends a login event, and copies
 * the db file, text.txt and the maps asset folder into internal storage when they are missing. A
 * purchase goes from doBilling through mHandler to doPay, and a paid result comes back through
 * mHandler to the native buyOver. When an ad closes, native code is told through finishVideo.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import billing.Billing;
import com.dataeye.DCAgent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity implements IUnityAdsListener{
    /**
     * Message codes for mHandler: MSG_PAY_BUY starts a purchase, and MSG_PAY_SUCCESS delivers a
     * paid one to native code.
     */
    private static final int MSG_PAY_SUCCESS = 1;
    private static final int MSG_PAY_BUY = 2;
    /**
     * Set in onCreate, so static methods that use it must not run before the activity is created.
     */
    static AppActivity app;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    static long exitTime = 0;// 记录应用退出时间

    /**
     * Item number of the purchase in progress, from 1 to 11, or 0 when no purchase is running.
     */
    static int PAY_INDEX = 0;
    public static final int PAY_NEW_PLAYER_GIFT = 1;
    public static final int PAY_ACER_GIFT = 2;
    public static final int PAY_LUXURY_GIFT = 3;

    public static final int PAY_COIN_200 = 4;
    public static final int PAY_COIN_700 = 5;
    public static final int PAY_COIN_2500 = 6;
    public static final int PAY_COIN_4000 = 7;

    public static final int PAY_GAME_THREESTAR = 8;
    public static final int PAY_GAME_BOOM = 9;
    public static final int PAY_GAME_COLOR = 10;
    public static final int PAY_GAME_MOCK = 11;

    /**
     * PAY_NAME, PAY_CODE and PAY_PRICE are parallel arrays read at item number minus one, so item
     * 4 (PAY_COIN_200) reads slot 3, with code "001" and price 200.
     */
    public static final String[] PAY_NAME = { "新手礼包", "畅玩礼包", "豪华大礼包", "金币200",
            "金币700", "金币1200新", "金币2500", "三星过关", "炸弹2", "彩色炸弹2", "路径标记2"};
    public static final String[] PAY_CODE = { "000", "005", "006", "001", "002",
            "003", "004", "010", "007", "008", "009" };
    public static final int[] PAY_PRICE = { 1, 1000, 2000, 200, 600, 1000,
            2000, 400, 400, 600, 400};

    @Override
    protected void onLoadNativeLibraries() {
       try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            String libName = ai.metaData.getString("android.app.lib_name");

            // For cocos2dcpp the shared C++ runtime is loaded first; any failure, including absent
            // meta-data, is only printed.
            if (libName.equals("cocos2dcpp")) {
                System.loadLibrary("c++_shared");
            }

            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initAds, which passes app to UnityAds as both context and listener.
        app = this;

        initAds();

        AnalyticsHelper.getInstance(this).sendLoginAnalytics();
        // 复制数据库
        if (!fileIsExists(getFilesDir().getPath() + "/db")) {
            System.out.println("开始创建文件");
            copyfile("db", "db");
        } else {
            System.out.println("已经存在了");
        }
		//复制usermessage 
		if (!fileIsExists(getFilesDir().getPath() + "/text.txt")) {
			System.out.println("开始创建文件txt");
			copyfile("text.txt", "text.txt");
		} else {
			System.out.println("txt已经存在了");
		}
		//复制地图文件		
		boolean isMapExist = fileIsExists(getFilesDir().getPath()+"/maps/1");
		if(isMapExist){
			System.out.println("地图找到！");
		}else {
			System.out.println("地图没找到！");
			String toFilePath = getFilesDir().getPath()+ "/maps";
			String fromFilePath ="maps";
			CopyAssets(fromFilePath,toFilePath);	       
			System.out.println("地图复制完成");
		}
		
    }


	@Override
    public Cocos2dxGLSurfaceView onCreateView() {

        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Bits for red, green, blue, alpha, depth and stencil: a 565 colour buffer with no alpha,
        // a 16-bit depth buffer and an 8-bit stencil.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }


	//复制 assets 中的文件到应用数据目录
	public void copyfile(String fromFile, String toFile) {
        String path = getFilesDir().getPath() +"/"+ toFile;
        System.out.println("路径：" + path);
        InputStream myInput;
        try {
            myInput = this.getAssets().open(fromFile);
            OutputStream myOutput = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            // Errors are logged and the partial file is removed, so a later start copies it again;
            // the method returns normally.
            Log.e("readfile", e.getMessage());
            new File(path).delete();
        }

    }

	/**
	 * Same copy as copyfile, except that a failure is only logged and any partly written file
	 * stays on disk.
	 */
	public void copyfile2(String fromFile, String toFile) {
        String path = getFilesDir().getPath() +"/"+ toFile;
        System.out.println("路径：" + path);
        InputStream myInput;
        try {
            myInput = this.getAssets().open(fromFile);
            OutputStream myOutput = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            Log.e("readfile", e.getMessage());
        }

    }

    /**
     * Returns true only when the path exists, as a file or a directory; any exception during the
     * check gives false.
     */
    public boolean fileIsExists(String fileName) {
        boolean flag = false;
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                return flag;
            }
            flag = true;
        } catch (Exception e) {
            return false;
        }
        return flag;
    }

    // 把 assets 中的目录逐个文件复制到指定目录，已存在的文件会被覆盖
    private void CopyAssets(String assetDir, String dir) {
        System.out.println("***************开始复制文件夹***************");
        String[] files;
        try {
            // If the asset folder cannot be listed, the method returns before it creates the
            // target directory.
            files = this.getResources().getAssets().list(assetDir);
        } catch (IOException e) {
            return;
        }
        File mWorkingPath = new File(dir);
        if (!mWorkingPath.exists()) {
            mWorkingPath.mkdirs();
        }
        // Copies one level only; an entry that fails is printed and skipped, and the remaining
        // entries are still copied.
        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                File outFile = new File(mWorkingPath, fileName);
                if (outFile.exists()) {
                    outFile.delete();
                }
                InputStream in;
                // An empty assetDir means the asset root, so no separator is added.
                if (assetDir.length() != 0) {
                    in = this.getAssets().open(assetDir + "/" + fileName);
                } else {
                    in = this.getAssets().open(fileName);
                }
                OutputStream out = new FileOutputStream(outFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void quit() {
    	// The exit is reported to DCAgent first, because System.exit ends the process and nothing
    	// after it runs.
    	DCAgent.onKillProcessOrExit();
        app.finish();
        System.exit(0);
    }

    public void doPay(String name, String code, int price) {
        Billing.pay(code, name, price, new Billing.Callback() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    // arg1 carries PAY_INDEX, which still holds the current item because the reset
                    // comes after this line.
                    mHandler.obtainMessage(MSG_PAY_SUCCESS, PAY_INDEX, 0).sendToTarget();
                }
                // Paid or not, the lock is released so that the next purchase can start.
                PAY_INDEX = 0;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        DCAgent.onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * doPay and buyOver run there no matter which thread sent the message.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PAY_SUCCESS:
                buyOver(msg.arg1);
                break;
            case MSG_PAY_BUY:
                // Only one purchase runs at a time; a buy request that arrives while PAY_INDEX is
                // non-zero is dropped, not queued.
                if (PAY_INDEX == 0) {
                    PAY_INDEX = msg.arg1;
                    // Item numbers start at 1. For example, 8 reads slot 7, with code "010" and
                    // price 400.
                    int index = msg.arg1 - 1;
                    doPay(PAY_NAME[index], PAY_CODE[index], PAY_PRICE[index]);
                }
                break;
            }
        }
    };

    /**
     * index must be an item number from 1 to 11; the request is posted to mHandler rather than
     * handled on the caller's thread.
     */
    public static void doBilling(int index) {
        app.mHandler.obtainMessage(MSG_PAY_BUY, index, 0).sendToTarget();
    }

    public static void moreGame() {
        app.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });

    }

    /**
     * Implemented in native code; it receives the item number of a paid purchase.
     */
    public static native void buyOver(int index);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Key-down events and their repeats count as presses, while ACTION_UP is ignored. For
        // example, presses at 10000 ms and 11500 ms are 1500 apart, so the second one quits; a
        // press at 12500 ms would show the toast again.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() != KeyEvent.ACTION_UP) {
            long nowTime = System.currentTimeMillis();
            if ((nowTime - exitTime) > 2000) {
                Toast.makeText(app, "Press again to exit.", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                quit();
            }
        } else {
            // Other keys get the default handling; the back key is consumed and the method returns
            // true.
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
    
    public static String getDeviceId_2() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void statisticsGold() {
    	AnalyticsHelper.getInstance(app).sendEvent("collectcoins", "", "");
        Log.e("debugAna","collectcoins");
    }

    public static void statisticsStartGame() {    	
    }

    public static void statisticsEnterGame(int GameId) {
        // Splits a running level number into groups of 25. 30 gives group 2, level 5, sent as
        // "2-5"; 50 would give level 0, so it is sent as "2-25".
        int GameLevel = GameId%25;
        int GameSpace = GameId/25 + 1;
        if (GameLevel == 0)
        {
            GameSpace = GameId/25;
            GameLevel = 25;
        }
        String postString = String.valueOf(GameSpace) + "-" + String.valueOf(GameLevel);
        AnalyticsHelper.getInstance(app).sendEvent("playgame", postString, "");
        Log.e("debugAna",GameId+"");
       
    }

    public static void statisticsSignIn(int SignInDate) {
        // The value is sent one higher, so 0 is reported as "1".
        AnalyticsHelper.getInstance(app).sendEvent("signin",  String.valueOf(SignInDate + 1), "");
        Log.e("debugAna",String.valueOf(SignInDate + 1));
    }
    public void initAds(){
    	UnityAds.init(app, "123838", app);
        UnityAds.setListener(app);
    }
public static void initUnitVideo()
{
    Log.e("tag", "videoPlay");
    // Shows an ad only when one is ready; otherwise nothing happens and finishVideo is not called.
    if(UnityAds.canShow())
    {
        UnityAds.show();
    }
}
    
    @Override
    public void onFetchCompleted() {
        Log.e("tag", "UnityAdsuccess");

    }

    @Override
    public void onFetchFailed() {
        Log.e("tag", "UnityAdsfailed");
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // Native code is told the ad is over here, not in onVideoCompleted.
        finishVideo();

    }

    @Override
    public void onVideoCompleted(String s, boolean b) {
        // The flag only decides whether a log line is written; native code is not notified from
        // this method.
        if(!b)
        {
            Log.e("tag", "VideoPlayFailed");
        }

    }

    @Override
    public void onVideoStarted() {

    }
    private static native void finishVideo();
}
