// Stand-in for the AppsFlyer attribution SDK (an analytics host service whose served SDK cannot start
// here: it needs AppsFlyer's licence-verification module, which no registry serves): only the members this project calls.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);
    void onConversionDataFail(String error);
    void onAppOpenAttribution(Map<String, String> data);
    void onAttributionFailure(String error);
}
