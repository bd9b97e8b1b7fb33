package ru.zendavex;

import apiserver.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person: the API server replacement on the port of BASE_SERVER_API_URL, then the
 * launcher activity under Robolectric. After each step it prints the visible screen (its windows: the activity's,
 * dialogs and popups, a showing toast) and writes app/target/screenshots/start-N.png. Steps (-Dsteps, comma
 * separated): tap:ID, tapText:TEXT, type:ID=TEXT, back, wait[:MS]; taps and typing reach the top window first.
 *   mvn -q test -Dtest=StartApp -Dsteps="wait,tap:login_btn_auth,type:user_login=anna@example.org"
 * Not a test (no *Test name): surefire runs it only when asked with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("apiserver.port", 8765));
        try {
            AppHost host = new AppHost().launch().settle(1500);
            report(host, 0);
            int n = 0;
            for (String step : System.getProperty("steps", "").split(",")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                if (step.startsWith("tap:")) host.tap(arg);
                else if (step.startsWith("tapText:")) host.tapText(arg);
                else if (step.startsWith("type:")) host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                else if (step.equals("back")) host.back();
                else if (step.startsWith("wait")) host.settle(arg.isEmpty() ? 2000 : Long.parseLong(arg));
                else throw new IllegalArgumentException("unknown step " + step);
                report(host, ++n);
            }
        } finally {
            server.stop();
        }
    }

    private static void report(AppHost host, int n) throws Exception {
        System.out.print(host.screen());
        System.out.println("screenshot: " + host.screenshot("start-" + n).getAbsolutePath());
    }
}
