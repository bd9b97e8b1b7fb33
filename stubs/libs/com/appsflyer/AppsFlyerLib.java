// Stand-in for the AppsFlyer attribution SDK (an analytics host service whose served SDK cannot start
// here: it needs AppsFlyer's licence-verification module, which no registry serves): only the members this
// project calls. It keeps the key, the customer id and the logged events in memory and sends nothing.
package com.appsflyer;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;
    private boolean started;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        // With a key, the listener is never called, because start() sends nothing and no
        // conversion data ever arrives. The SDK reports success or failure to it after start().
        if (listener != null && (key == null || key.isEmpty())) listener.onConversionDataFail("no dev key");
        return this;
    }

    public void start(Context context) { started = devKey != null && !devKey.isEmpty(); }

    public void setCustomerUserId(String id) { customerUserId = id; }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        events.add("session");
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(name + (values == null ? "" : new HashMap<>(values).toString()));
    }
}
