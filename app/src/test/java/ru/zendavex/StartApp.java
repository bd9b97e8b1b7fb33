/*
 * Runs the app by hand under Robolectric instead of testing it. start brings up the API server
 * replacement, installs PlayServicesHost and sets an optional GPS fix, then boots the app. It then
 * takes steps from the steps property and afterwards from the steps file. Each step goes through
 * run, which performs it with step and prints the outcome with report; the shownOutside counter is
 * the only state they share. The server is stopped in finally, however the run ends.
 */
package ru.zendavex;

import apiserver.ApiServer;
import android.content.Intent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person: the API server replacement on the port of BASE_SERVER_API_URL, then the
 * launcher activity (or, with -Dlink=URL, the app from a link as a browser opens it) under Robolectric, on a phone
 * with Play services and, with -Dgps="LAT LON", a GPS fix. After each step it prints the visible screen (its windows:
 * the activity's, dialogs and popups, a showing toast, what the app handed to another app) and writes
 * app/target/screenshots/start-N.png. Steps (-Dsteps, comma separated, then each line added to -Dsteps.file until
 * "end"): tap:TARGET, tapText:TEXT, hold:TARGET, swipe:TARGET=DX DY, drag:TARGET=DX DY, tapOutside, type:ID=TEXT,
 * back, wait[:MS], pick:FILE, link:URL, gps:LAT LON, offline, online, maintenance:on|off (README).
 *   mvn -q test -Dtest=StartApp -Dsteps="wait,tap:login_btn_auth,type:user_login=anna@example.org"
 * Not a test (no *Test name): surefire runs it only when asked with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Index of the first intent in host.outside not yet printed; it only grows, so each intent is
     * printed by exactly one report.
     */
    private int shownOutside;

    @Test
    public void start() throws Exception {
        // The port defaults to 8765, the one the tests start the server on; the app reaches the
        // server only if this matches the port in BASE_SERVER_API_URL.
        ApiServer server = ApiServer.start(Integer.getInteger("apiserver.port", 8765));
        try {
            PlayServicesHost.install(org.robolectric.RuntimeEnvironment.getApplication());
            AppHost host = new AppHost();
            // A gps property is turned into a gps step and taken before the launch, so the fix is
            // there from the first screen on.
            String gps = System.getProperty("gps"), link = System.getProperty("link");
            if (gps != null) step(host, "gps:" + gps);
            (link == null ? host.launch() : host.link(link)).settle(1500);
            // Screenshots are numbered by n: start-0 is the screen after the launch, and each
            // non-blank step takes the next number even when it fails.
            int n = 0;
            report(host, n);
            // Blank entries, such as the default empty property, take no number; a closed app
            // returns here and the steps file is never read.
            for (String step : System.getProperty("steps", "").split(",")) if (!step.trim().isEmpty() && !run(host, step.trim(), ++n)) return;
            if (System.getProperty("steps.file") == null) return;
            try (BufferedReader steps = new BufferedReader(new FileReader(new File(System.getProperty("steps.file"))))) {
                for (String line; ; ) {
                    // At the current end of the file readLine gives null, yet lines appended later
                    // are read on a later pass; only an end line or a closed app leaves the loop.
                    if ((line = steps.readLine()) == null) { host.settle(200); continue; } // the app runs on while the person reads
                    if (line.trim().equals("end") || !line.trim().isEmpty() && !run(host, line.trim(), ++n)) return;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Takes one step and shows the screen; false once the app has closed. A step that can't be taken is told, and the app runs on. */
    private boolean run(AppHost host, String step, int n) throws Exception {
        System.out.println("> " + step);
        try {
            step(host, step);
        } catch (IllegalArgumentException | IllegalStateException e) {
            System.out.println("! " + e.getMessage());
        }
        // No current activity means the app has nothing left on screen; report is skipped and the
        // caller stops taking steps.
        if (host.current() == null) { System.out.println("=== the app closed"); return false; }
        report(host, n);
        return true;
    }

    private static void step(AppHost host, String step) throws Exception {
        // Worked parse: swipe:list=0 -300 gives arg list=0 -300, target list and to {0, -300};
        // gps:55.7 37.6 gives at {55.7, 37.6}. The last '=' splits target from offsets, while type
        // splits at the first one, so typed text may itself hold '='.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String[] to = arg.contains("=") ? arg.substring(arg.lastIndexOf('=') + 1).trim().split(" +") : null, at = arg.trim().split(" +");
        String target = arg.contains("=") ? arg.substring(0, arg.lastIndexOf('=')) : arg;
        if (step.startsWith("tap:")) host.tap(arg);
        else if (step.startsWith("tapText:")) host.tapText(arg);
        else if (step.startsWith("hold:")) host.hold(arg);
        else if (step.startsWith("swipe:")) host.swipe(target, Float.parseFloat(to[0]), Float.parseFloat(to[1]));
        else if (step.startsWith("drag:")) host.drag(target, Float.parseFloat(to[0]), Float.parseFloat(to[1]));
        else if (step.equals("tapOutside")) host.tapOutside();
        else if (step.startsWith("type:")) host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        else if (step.equals("back")) host.back();
        else if (step.startsWith("wait")) host.settle(arg.isEmpty() ? 2000 : Long.parseLong(arg));
        else if (step.startsWith("pick:")) host.pick(new File(arg));
        else if (step.startsWith("link:")) host.link(arg);
        else if (step.startsWith("gps:")) host.gps(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        else if (step.equals("offline") || step.equals("online")) host.network(step.equals("online"));
        else if (step.startsWith("maintenance:")) { ApiServer.maintenance = arg.equals("on"); host.settle(100); }
        else throw new IllegalArgumentException("unknown step " + step);
    }

    /**
     * Prints the screen, then each new intent handed to another app with its action and data and,
     * for a wrapper carrying EXTRA_INTENT, the inner action and type; the screenshot is named
     * start-n.
     */
    private void report(AppHost host, int n) throws Exception {
        System.out.print(host.screen());
        for (; shownOutside < host.outside.size(); shownOutside++) {
            Intent out = host.outside.get(shownOutside), inner = out.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("=== to another app: " + out.getAction() + (out.getData() != null ? " " + out.getData() : "")
                + (inner != null ? " (" + inner.getAction() + (inner.getType() != null ? " " + inner.getType() : "") + ")" : ""));
        }
        System.out.println("screenshot: " + host.screenshot("start-" + n).getAbsolutePath());
    }
}
