/*
 * Gates AppFlyerHelper calls on an open_appflyer switch from SdkConfig, read once when the lazily
 * created shared instance is built. When the switch is off, init and custom only log and then
 * return without calling the helper.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Application;

import com.bradedex.appflyerlib.AppFlyerHelper;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.engine_common.utils.SdkConfig;

public class AppFlyerImpl {

    private static AppFlyerImpl sAppFlyerImpl;

    private static final String OPEN_APPFLYER = "0";

    private boolean isOpenAppFlyer = false;

    public AppFlyerImpl(){
        // Tracking is on only when the key's value equals the string "0"; a null or any other
        // value leaves it off.
        isOpenAppFlyer = OPEN_APPFLYER.equals(SdkConfig.getInstance().getKey("open_appflyer"));
        LogUtils.d(this.getClass().getName()+isOpenAppFlyer);
    }

    public static AppFlyerImpl getInstance(){
        if(sAppFlyerImpl == null){
            synchronized (AppFlyerImpl.class){
                if(sAppFlyerImpl == null){
                    sAppFlyerImpl = new AppFlyerImpl();
                }
            }
        }
        return sAppFlyerImpl;
    }

    /**
     * 初始化 AppFlyer Sdk
     * @param application
     */
    public void init(Application application){
        LogUtils.d(this.getClass().getName()+"--init");
        if(!isOpenAppFlyer) return;
        AppFlyerHelper.init(application);
    }

    /**
     * map is a String and is passed to the helper exactly as given.
     */
    public void custom(String eventName,String map){
        LogUtils.d(this.getClass().getName()+"--custom");
        if(!isOpenAppFlyer) return;
        AppFlyerHelper.custom(eventName,map);
    }

}
