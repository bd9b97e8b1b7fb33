package ru.zendavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric: starts the launcher activity, follows the
 * activities it starts and finishes, and acts as a person does (tap, type, back, wait).
 */
public final class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Intents the app started for other apps (a browser for a web link): no activity of the app takes them. */
    public final java.util.List<Intent> outside = new java.util.ArrayList<>();
    /** The long-poll service the home screen starts, by class name (other services are run by the tests that use them). */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;
    /** Real time up to which the device's clock has passed. */
    private long clock = System.currentTimeMillis();
    /** Toasts shown so far, and when (device clock) the latest one was seen shown. */
    private int toasts = ShadowToast.shownToastCount();
    private long toastAt;
    /** With NATIVE graphics the window is drawn as a phone draws its frames: draw-driven animations (Glide's cross-fade) run. */
    private final boolean frames = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
    private View drawn;

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public AppHost launch() {
        stopServices();  // left running by an earlier test: a new start of the app has none
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        return open(launch);
    }

    /** Starts the activity of [intent] as Android would. */
    public AppHost open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return settle(200);
    }

    /**
     * Registers [email] on the server replacement (if new), then signs in from the launcher as a person
     * does and waits for the home screen. Registration step 2 counts as done on this device.
     */
    public static AppHost signedIn(String email, String password, String name) throws Exception {
        new ServerClient(RuntimeEnvironment.getApplication()).register(email, password, name, 1);
        ru.zendavex.utill.Settings.setCreateAccountStep2Completed(true);
        signOut();
        AppHost host = new AppHost().launch().waitFor("login_btn_auth", 15000).tap("login_btn_auth")
            .type("user_login", email).type("user_password", password).tap("login_auth_btn_ok");
        for (int i = 0; i < 150 && !(host.current() instanceof ru.zendavex.ui.UserHomeActivity); i++) host.settle(100);
        return host.settle(500);
    }

    /** Starts the launcher signed out (see signOut) and waits for the welcome screen. */
    public static AppHost signedOut() {
        signOut();
        return new AppHost().launch().waitFor("login_btn_auth", 15000);
    }

    /** The device forgets an earlier test's sign-in (session cookie, saved credentials): the next launch shows the welcome screen. */
    public static void signOut() {
        ru.zendavex.app.LPApplication.getInstance().setApplicationStatus(ru.zendavex.app.LPApplication.APP_STATUS_INIT);
        ru.zendavex.utill.Settings.setLastUserLogin("");
        ru.zendavex.utill.Settings.setLastUserLogin2("");
        ru.zendavex.utill.LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
    }

    public Activity current() { return stack.isEmpty() ? null : stack.peek().get(); }

    /**
     * Lets background work and the main looper run for about [ms], following started and finished activities.
     * The device's clock passes along with real time, as on a phone, so delayed posts run when they are due,
     * and each pass is a frame of the screen, as a phone draws them.
     */
    public AppHost settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            if (ShadowToast.shownToastCount() != toasts) { toasts = ShadowToast.shownToastCount(); toastAt = SystemClock.uptimeMillis(); }
            followServices();
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) closeAll();
                open(next);
                continue;
            }
            if (next != null) outside.add(next);
            Activity top = current();
            if (top != null && top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().start().resume().visible();
                continue;
            }
            if (top != null) frame(top.getWindow().getDecorView());
            if (frames && top != null && (top.getWindow().getDecorView() != drawn || drawn.isDirty())) {
                drawn = top.getWindow().getDecorView();
                draw();
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /**
     * A frame of the screen, as a phone draws one each vsync, for what moves as it is drawn: each shown view's
     * computeScroll runs, so a sliding drawer (or a scroller) goes on. Pixels are drawn under NATIVE graphics (draw()).
     */
    private static void frame(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        v.computeScroll();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
    }

    /**
     * The next activity the app started. LPApplication keeps the first Application of the JVM as its singleton,
     * so what the app starts through LPApplication.getInstance() in a later test goes to the instrumentation of
     * that first application's thread: both are looked at.
     */
    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        android.content.Context first = ru.zendavex.app.LPApplication.getInstance();
        if (next == null && first != null && first != app) {
            Object thread = org.robolectric.util.ReflectionHelpers.getField(((android.content.ContextWrapper) first).getBaseContext(), "mMainThread");
            Object instrumentation = org.robolectric.util.ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
            next = org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(instrumentation), "getNextStartedActivity");
        }
        return next;
    }

    /** Lets [ms] pass on the device's clock (which stands still otherwise), so delayed posts of the main looper run. */
    public AppHost pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return settle(100);
    }

    /** Starts and stops the long-poll service as Android would (Robolectric only records the calls). */
    private void followServices() {
        for (Intent in; (in = shadowOf(app).peekNextStartedService()) != null; ) {
            String cls = in.getComponent() == null ? "" : in.getComponent().getClassName();
            // Firebase's session service is served through its binding (HostApplication): its start is passed over.
            if (cls.equals(com.google.firebase.sessions.SessionLifecycleService.class.getName())) { shadowOf(app).getNextStartedService(); continue; }
            if (!cls.equals(ru.zendavex.backend.LongPollingClientService.class.getName())) break;
            shadowOf(app).getNextStartedService();
            ServiceController<? extends Service> sc = services.get(cls);
            try {
                if (sc == null) services.put(cls, sc = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), in).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            sc.withIntent(in).startCommand(0, ++startId);
        }
        for (Intent in; !services.isEmpty() && (in = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> sc = in.getComponent() == null ? null : services.remove(in.getComponent().getClassName());
            if (sc != null) sc.destroy();
        }
    }

    /** Destroys the app's running services (a test ends with this, so nothing keeps polling a stopped server). */
    public static void stopServices() {
        for (ServiceController<? extends Service> sc : services.values()) sc.destroy();
        services.clear();
    }

    /** Waits until [id] is on screen, or [ms] passed. */
    public AppHost waitFor(String id, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (find(id) == null && System.currentTimeMillis() < end) settle(100);
        return this;
    }

    /**
     * The shown windows of the top activity, bottom first: its own, then its dialogs and popups (menus,
     * drop-downs) in the order they were shown. Each is a root view of the window manager.
     */
    public java.util.List<View> windows() {
        java.util.List<View> out = new java.util.ArrayList<>();
        Activity a = current();
        if (a == null) return out;
        out.add(a.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            android.content.Context c = root.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == a && root != out.get(0) && root.isShown()) out.add(root);
        }
        return out;
    }

    /** The shown view with id [idName] (the app's id, else Android's: button1 is a dialog's OK), top window first. */
    public View find(String idName) {
        Activity a = current();
        if (a == null) return null;
        java.util.List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (String pkg : new String[] {app.getPackageName(), "android"}) {
                int id = a.getResources().getIdentifier(idName, "id", pkg);
                View v = id == 0 ? null : windows.get(i).findViewById(id);
                if (v != null && v.isShown()) return v;
            }
        }
        return null;
    }

    private View require(String idName) {
        View v = find(idName);
        if (v == null) throw new IllegalArgumentException("no view with id '" + idName + "' on screen of " + current());
        return v;
    }

    public AppHost tap(String idName) { require(idName).performClick(); return settle(300); }

    /**
     * Taps the visible view showing [text] (a button, tab or list row without an id), top window first: the
     * tap goes to the view or the nearest clickable one around it, or to the row of the list it is in.
     */
    public AppHost tapText(String text) {
        View v = null;
        java.util.List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0 && v == null; i--) v = withText(windows.get(i), text);
        if (v == null) throw new IllegalArgumentException("no view with text '" + text + "' on screen of " + current());
        for (View t = v; ; t = (View) t.getParent()) {
            if (t.isClickable()) { t.performClick(); break; }
            if (t.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) t.getParent();
                int pos = list.getPositionForView(t);
                list.performItemClick(t, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (!(t.getParent() instanceof View)) { v.performClick(); break; }
        }
        return settle(300);
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types [text] into the field [idName] (a picker's spinner: its number field), which first takes the focus as a tap gives it. */
    public AppHost type(String idName, String text) {
        TextView field = field(require(idName));
        field.requestFocus();
        field.setText(text);
        return settle(50);
    }

    private static TextView field(View v) {
        if (v instanceof TextView) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = field(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    public AppHost back() { current().onBackPressed(); return settle(300); }

    /** The person leaves the app (home button): the top screen is paused and stopped. */
    public AppHost leave() { stack.peek().pause().stop(); return settle(100); }

    /** The person comes back to the app: the top screen restarts and resumes. */
    public AppHost comeBack() { stack.peek().restart().start().resume().visible(); return settle(300); }

    private void closeAll() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    /**
     * The visible view trees with id names and texts: the activity's window, then its dialogs and popups
     * (top last), then the text of a toast that is showing.
     */
    public String screen() {
        Activity a = current();
        StringBuilder out = new StringBuilder("=== ").append(a == null ? "(no activity)" : a.getClass().getName()).append('\n');
        java.util.List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            if (i > 0) {
                // A dialog's window is run by the dialog (its callback); a popup's root is the popup's own view.
                Object w = root.getClass().getSimpleName().equals("DecorView") ? ReflectionHelpers.getField(root, "mWindow") : null;
                Object by = w == null ? null : ((android.view.Window) w).getCallback();
                out.append("=== window ").append(by != null ? by.getClass().getName() : root.getClass().getName().replace("$PopupDecorView", "")).append('\n');
            }
            dump(root, "  ", out);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && !shadowOf(toast).isCancelled()
                && SystemClock.uptimeMillis() - toastAt < (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000))
            out.append("=== toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        if (v.isClickable()) out.append(" [clickable]");
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }

    /**
     * The screen as drawn now (real pixels with NATIVE graphics): the activity's window, and its dialogs and
     * popups over it where the window manager places them.
     */
    public Bitmap draw() {
        java.util.List<View> windows = windows();
        View view = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        for (View w : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect at = new Rect();
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Whether the screen shows about [rgb] in the middle of [v] (NATIVE graphics). */
    public boolean draws(View v, int rgb) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int px = draw().getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        for (int s = 0; s < 24; s += 8) if (Math.abs((px >> s & 0xff) - (rgb >> s & 0xff)) > 16) return false;
        return true;
    }

    /** Writes the screen to target/screenshots/[name].png: see draw(). */
    public File screenshot(String name) throws Exception {
        Bitmap bitmap = draw();
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return png;
    }
}
