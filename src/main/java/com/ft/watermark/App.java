/*
 * Starts the app: onCreate publishes the Application through static fields and context holders,
 * then initialises storage, utilities, the API client, Once, the RxJava error handler and the
 * stats agent, in that order.
 */
package com.ft.watermark;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;

import app.context.AppContextHolder;
import app.util.AppChannel;
import app.core.AppEnv;
import app.framework.core.crash.CrashCallback;
import app.store.ObjectBoxManager;
import app.net.ApiClient;
import app.session.AppContext;
import stats.StatsAgent;
import io.reactivex.plugins.RxJavaPlugins;
import jonathanfinerty.once.Once;

public class App extends Application {
    /**
     * Null until onCreate runs; afterwards application and instance refer to the same object.
     */
    public static Application application = null;
    public static App instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        new CrashCallback().install();
        app.util.AppContextHolder.init(this);
        application = this;
        instance = this;
        MultiDex.install(this);
        AppEnv.getInstance().init(this);
        ObjectBoxManager.INSTANCE.init(this);
        Utils.init(this);
        AppContext.setContext(this);
        AppContextHolder.setContext(this);
        ApiClient.init();
        initOnce();
        // errors that reach the global handler are ignored
        RxJavaPlugins.setErrorHandler(throwable -> {

        });

        // preInit is called before init; both get this Application, and init also gets the channel
        // prefix.
        StatsAgent.preInit(App.this, false);
        StatsAgent.init(App.this, AppChannel.getChannelPrefix(), true);
    }



    private void initOnce() {

        // Once has to be initialised before any of its other methods are used.
        Once.initialise(this);

    }


}
