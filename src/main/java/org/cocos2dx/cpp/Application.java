/*
 * Sets up process-wide services when the application starts, before any activity: the analytics
 * helper is initialised before its reach event is sent, then the image loader, the charging ad
 * service and the mobile charging helper setting follow.
 */
package org.cocos2dx.cpp;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.beldavia.service.ChargingAdService;
import com.qihoo.security.mobilecharging.manager.MobileChargingHelper;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance(this);
        analyticsHelper.init();
        analyticsHelper.sendReachAnalytics();
        initImageLoader(this);
        ChargingAdService.start(this);

         MobileChargingHelper.getInstance().setChargeFuncSwitchOn1DayLater(false);
    }

    /**
     * Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), each image is kept in memory at
     * one size only, the memory cache takes 33% of the app's memory, and the disk cache holds 100
     * MB, 104857600 bytes, under MD5 file names, with tasks served first in, first out.
     */
    public void initImageLoader(Application context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(33)
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(config);
    }
}
