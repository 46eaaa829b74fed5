package com.ft.watermark;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;

import app.framework.base.AppContextHolder;
import app.util.AppChannel;
import app.framework.base.util.ContextUtils;
import app.core.AppEnv;
import app.framework.core.crash.CrashCallback;
import app.store.ObjectBoxManager;
import app.net.ApiClient;
import app.framework.net.session.AppContext;
import app.vendor.sdk.VendorSdk;
import ext.async.hooks.GlobalHooks;
import jonathanfinerty.once.Once;

public class App extends Application {
    public static Application application = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first, so it is in place before any of the later init calls run.
        new CrashCallback().install();
        ContextUtils.init(this);
        // This static reference is null until onCreate reaches this line.
        application = this;
        MultiDex.install(this);
        AppEnv.getInstance().init(this);
        ObjectBoxManager.instance.init(this);
        Utils.init(this);
        AppContext.setContext(this);
        AppContextHolder.setContext(this);
        ApiClient.init();
        initOnce();
        // errors that reach the global handler are ignored
        GlobalHooks.setErrorHandler(throwable -> {

        });

        // preInit runs before init, and init also receives the channel prefix.
        VendorSdk.preInit(App.this, false);
        VendorSdk.init(App.this, AppChannel.getChannelPrefix(), true);
    }



    private void initOnce() {

        Once.initialise(this);

    }


}
