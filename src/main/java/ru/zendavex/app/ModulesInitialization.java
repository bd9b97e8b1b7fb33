/*
 * Builds the three dependency graphs in a fixed order. First comes the repository graph, from a
 * Config made of string resources, then the logic graph on top of it with the billing SKU models,
 * then the Dagger app graph on top of both. The app graph then fills this object's injected use
 * cases. start() runs those use cases and relies on the constructor having injected them. The
 * getters hand the same three component instances to the rest of the app.
 */
package ru.zendavex.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.sirenapp.app.R;

import java.util.Collections;

import javax.inject.Inject;

import lib.logic.di.LogicComponent;
import lib.logic.di.LogicComponentProvider;
import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.logic.usecases.init.InitUseCase;
import lib.logic.usecases.network.NetworkStateUseCase;
import lib.repos.di.ReposComponent;
import lib.repos.di.ReposComponentProvider;
import lib.repos.services.api.Config;

import ru.zendavex.di.AppComponent;
import ru.zendavex.di.DaggerAppComponent;
import ru.zendavex.extensions.BillingModelsExtKt;

/**
 * Builds the repository, logic and app components for the application and starts the use cases
 * the app needs from its first moment.
 */
public class ModulesInitialization {

    /**
     * The three use-case fields are filled by appComponent.inject(this) in the constructor and
     * stay null until that call.
     */
    @Inject
    InitUseCase initUseCase;

    @Inject
    AnalyticsUseCase analyticsUseCase;

    @Inject
    NetworkStateUseCase networkStateUseCase;

    private final ReposComponent reposComponent;
    private final LogicComponent logicComponent;
    private final AppComponent appComponent;

    public ModulesInitialization(LPApplication app) {
        // The order is forced: the logic graph needs the repos component, and the app graph needs
        // both, so each line uses the result of the one before.
        reposComponent = new ReposComponentProvider(app, createConfig(app)).getReposComponent();
        logicComponent = new LogicComponentProvider(app, reposComponent, BillingModelsExtKt.getSkusModels()).getLogicComponent();
        appComponent = DaggerAppComponent.builder()
                .with(app)
                .with(reposComponent)
                .with(logicComponent)
                .build();
        // Must come after build(), because start() dereferences the injected fields.
        appComponent.inject(this);
    }

    /**
     * Runs initialisation first, then analytics, then network monitoring.
     */
    public void start() {
        initUseCase.init();
        analyticsUseCase.start();
        networkStateUseCase.start();
    }

    public ReposComponent getReposComponent() {
        return reposComponent;
    }

    public LogicComponent getLogicComponent() {
        return logicComponent;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The connection settings come from the string resources (res/values/config.xml); the user
     * agent ends with the manifest's USER_AGENT_VERSION, as the old HttpUtil requests do.
     */
    private static Config createConfig(LPApplication app) {
        String apiUrl = app.getString(R.string.BASE_SERVER_API_URL);
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The debug flag comes from the FLAG_DEBUGGABLE bit of the installed app rather than from
        // a build constant. A null ANDROID_ID is sent as an empty string. The base URL is passed
        // both on its own and as the only entry of the one-element list. The user agent is the
        // USER_AGENT string with the version from getUserAgentVersion appended.
        return new Config(
                (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0,
                deviceId != null ? deviceId : "",
                apiUrl,
                Collections.singletonList(apiUrl),
                app.getString(R.string.USER_AGENT) + getUserAgentVersion(app),
                app.getString(R.string.REFERRER),
                app.getString(R.string.API_VERSION),
                app.getString(R.string.API_APP_VERSION),
                app.getString(R.string.API_OS),
                app.getString(R.string.API_SCHEME),
                app.getString(R.string.API_TOKEN_SECRET),
                app.getString(R.string.API_AFFILIATE),
                app.getString(R.string.APPS_FLYER_DEV_KEY),
                null);
    }

    /**
     * Reads the manifest meta-data USER_AGENT_VERSION. If the meta-data bundle is null, the key is
     * absent, or the package lookup throws NameNotFoundException, it returns
     * LPApplication.USER_AGENT_VERSION instead. For example, meta-data X gives a user agent of the
     * USER_AGENT string followed by X.
     */
    private static String getUserAgentVersion(LPApplication app) {
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The key is read twice. The first read only checks that it is present, so null is
            // never returned from this branch.
            if (metaData != null && metaData.getString("USER_AGENT_VERSION") != null) {
                return metaData.getString("USER_AGENT_VERSION");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return LPApplication.USER_AGENT_VERSION;
    }
}
