/*
 * Drives the app's activities as a phone and a person would, on top of Robolectric's paused main
 * looper. AppHost keeps its own stack of ActivityControllers. settle() is the loop that every
 * action returns through: it advances the device clock with real time, opens activities the app
 * started, takes down finished ones, runs the long-poll service, answers permission requests,
 * moves window focus and the soft keyboard, and runs a frame. Gestures are MotionEvents injected
 * at screen coordinates, views are found by id or text in the top activity's windows, and
 * screen(), draw() and screenshot() report what is shown. The static sign-in helpers reset shared
 * state and go through the welcome screen.
 */
package ru.zendavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric: starts the launcher activity, follows the
 * activities it starts and finishes, acts as a person does (a finger's tap, hold and swipe, typing, back, wait)
 * and answers as the phone's system does (permissions, window focus, the soft keyboard, GPS, network).
 */
public final class AppHost {
    /**
     * The top of the deque is the current activity. open() pushes, and settle() pops a finishing
     * activity and resumes the one beneath it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Intents the app started for other apps (a browser for a web link): no activity of the app takes them. */
    public final List<Intent> outside = new ArrayList<>();
    /** The long-poll service the home screen starts, by class name (other services are run by the tests that use them). */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * The counter rises across all hosts and services, so each startCommand gets a start id higher
     * than any before it.
     */
    private static int startId;
    /** Real time up to which the device's clock has passed. */
    private long clock = System.currentTimeMillis();
    /** Toasts shown so far, and when (device clock) the latest one was seen shown. */
    private int toasts = ShadowToast.shownToastCount();
    /**
     * This is the device uptime at which a change in the toast count was last seen. screen()
     * reports the latest toast only within its duration from here.
     */
    private long toastAt;
    /** With NATIVE graphics the window is drawn as a phone draws its frames: draw-driven animations (Glide's cross-fade) run. */
    private final boolean frames = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
    /**
     * The decor view drawn last. draw() runs again only when the top window changes or this view
     * is dirty.
     */
    private View drawn;
    /** The window that has the focus, the permission request last answered, whether the soft keyboard shows, when the finger went down. */
    private View focused;
    /**
     * Compared by identity, so each permission request object is answered once, however many
     * passes see it.
     */
    private Object answered;
    private boolean keyboard;
    /**
     * The focused window when the keyboard appeared. The keyboard is hidden once this window is
     * gone or no longer has a text field focused.
     */
    private View keyboardFor;
    { KeyboardHost.covered = 0; } // a new screen: no keyboard shows
    /**
     * The uptime of the last ACTION_DOWN. Every later event of the same gesture carries it, as
     * MotionEvent expects.
     */
    private long downTime;
    /**
     * Set on ACTION_DOWN when the finger lands in the keyboard's band. The rest of that gesture is
     * then dropped.
     */
    private boolean onKeyboard;
    /** The network the phone had when it went offline. */
    private NetworkInfo network;

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public AppHost launch() {
        stopServices();  // left running by an earlier test: a new start of the app has none
        // The launcher intent names a component, which open() needs to load the activity class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        return open(launch);
    }

    /** Opens [url] as a browser hands a link to the app: the activity whose intent filter takes it. */
    public AppHost link(String url) {
        // Setting the package limits resolution to the app's own activities, so a link that no
        // filter of the app takes throws.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        if (view.resolveActivity(app.getPackageManager()) == null) throw new IllegalArgumentException("no activity of the app takes " + url);
        // The resolved component is set because open() loads the activity class by name from it.
        return open(view.setComponent(view.resolveActivity(app.getPackageManager())));
    }

    /** Starts the activity of [intent] as Android would. */
    public AppHost open(Intent intent) {
        try {
            // The intent must name a component, because the activity class is loaded by that name.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the activity is shown
            // before settle() begins.
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // 200 ms lets the new activity's first posts, and the work they start, run.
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
        // Each step returns the same host, so the chain goes welcome screen, login form, typing,
        // submit.
        AppHost host = new AppHost().launch().waitFor("login_btn_auth", 15000).tap("login_btn_auth").tap("user_login") // the keyboard opens
            .type("user_login", email).type("user_password", password).tap("login_auth_btn_ok");
        // Up to 150 passes of 100 ms, about 15 s, for the home activity to come on top. The host
        // is returned even if it never comes, and the caller's checks then fail.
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
        // The application status goes back to its init value, and the saved login and password are
        // emptied.
        ru.zendavex.app.LPApplication.getInstance().setApplicationStatus(ru.zendavex.app.LPApplication.APP_STATUS_INIT);
        ru.zendavex.utill.Settings.setLastUserLogin("");
        ru.zendavex.utill.Settings.setLastUserPassword("");
        ru.zendavex.utill.LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
    }

    /**
     * Null when no activity is open; otherwise the activity of the top controller.
     */
    public Activity current() { return stack.isEmpty() ? null : stack.peek().get(); }

    /**
     * Lets background work and the main looper run for about [ms], following started and finished activities.
     * The device's clock passes along with real time, as on a phone, so delayed posts run when they are due,
     * and each pass is a frame of the screen, as a phone draws them.
     */
    public AppHost settle(long ms) {
        // The loop body runs at least once, even with ms 0, and then repeats about every 20 ms
        // until the end time.
        long end = System.currentTimeMillis() + ms;
        do {
            long now = System.currentTimeMillis();
            // The paused main looper is advanced by the real time since the last pass. For
            // example, a post delayed 500 ms runs after about half a second of wall time, not at
            // once and not never.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            // A change in the shown-toast count stamps toastAt with the device uptime, which
            // screen() compares with the toast's duration.
            if (ShadowToast.shownToastCount() != toasts) { toasts = ShadowToast.shownToastCount(); toastAt = SystemClock.uptimeMillis(); }
            followServices();
            Intent next = nextStarted();
            // An intent with a component is one of the app's own activities. CLEAR_TASK empties
            // the stack first, and the loop restarts so the new top is handled in a fresh pass.
            if (next != null && next.getComponent() != null) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) closeAll();
                open(next);
                continue;
            }
            if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) outside.add(next); // the permission dialog: answerPermissions
            Activity top = current();
            if (top != null && top.isFinishing()) {
                // The finishing activity goes through pause, stop and destroy. The one below goes
                // through restart, start, resume and visible, as when it is returned to.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().start().resume().visible();
                continue;
            }
            if (top != null) answerPermissions(top);
            // Focus and keyboard are updated in every pass after the activity changes, so a new
            // dialog or a closed window is reflected before the frame.
            focus();
            keyboard();
            if (top != null) frame(top.getWindow().getDecorView());
            // The window is drawn only under NATIVE graphics, and only when the top decor view
            // changed or was invalidated, so an unchanged screen is not redrawn every 20 ms.
            if (frames && top != null && (top.getWindow().getDecorView() != drawn || drawn.isDirty())) {
                drawn = top.getWindow().getDecorView();
                draw();
            }
            // Sleeping keeps passes about 20 ms apart and gives background threads time to run. An
            // interrupt is set again on the thread rather than lost.
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /**
     * A frame of the screen, as a phone draws one each vsync, for what moves as it is drawn: each shown view's
     * computeScroll runs, so a sliding drawer (or a scroller) goes on. Pixels are drawn under NATIVE graphics (draw()).
     */
    private static void frame(View v) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // computeScroll is what advances a Scroller-driven view by one step, so each pass moves a
        // sliding drawer further.
        v.computeScroll();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
    }

    /** As on a phone the top window that takes focus (a dialog, a menu; not a drop-down) has the window focus, and only it. */
    private void focus() {
        View top = null;
        // The last focusable window in windows(), which lists bottom first, is the top one.
        // Windows with FLAG_NOT_FOCUSABLE, such as a drop-down, are passed over.
        for (View w : windows()) if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) top = w;
        // Nothing is sent while the same window still holds focus. Events go out only on a change,
        // or when that window has lost focus on its own.
        if (top == focused && (top == null || top.hasWindowFocus())) return;
        // The old window is told it lost focus only while it still has a view root, that is, while
        // it is still attached.
        if (focused != null && focused.getViewRootImpl() != null) ((ShadowViewRootImpl) Shadow.extract(focused.getViewRootImpl())).callWindowFocusChanged(false);
        if (top != null) ((ShadowViewRootImpl) Shadow.extract(top.getViewRootImpl())).callWindowFocusChanged(true);
        focused = top;
    }

    /**
     * The soft keyboard: when the app shows it (Robolectric's input method manager keeps whether it shows), the
     * system reports the keyboard's part of the screen (2/5 of its height) to the windows as a phone does, so their
     * visible area (KeyboardHost) and content shrink by it; it grows back when the keyboard hides, which it also does, as Android's input method,
     * when its window closes or no text field there has the focus.
     */
    private void keyboard() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric's shadow records whether the app asked the input method to show.
        boolean shows = shadowOf(imm).isSoftInputVisible();
        View field = keyboardFor == null ? null : keyboardFor.findFocus();
        // The keyboard is hidden when its window is gone, when that window has no focused view, or
        // when the focused view is not a text editor. shows becomes false when the hide call
        // reports success.
        if (shows && keyboardFor != null && (!windows().contains(keyboardFor) || field == null || !field.onCheckIsTextEditor())) shows = !imm.hideSoftInputFromWindow(null, 0);
        // Insets are sent only when the keyboard's state changes, not on every pass.
        if (shows == keyboard) return;
        keyboard = shows;
        keyboardFor = shows ? focused : null;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        // On a 2000 px tall screen, covered becomes 800, and the keyboard spans rows 1200 to 2000.
        KeyboardHost.covered = shows ? h * 2 / 5 : 0;
        for (View w : windows()) {
            if (w.getViewRootImpl() == null) continue;
            // Each window gets a copy of its current insets state, with the IME source set to the
            // bottom band and shown or hidden. The copy is handed to its insets controller as the
            // system would hand it.
            InsetsState state = new InsetsState(w.getViewRootImpl().getInsetsController().getState(), true);
            state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime()).setFrame(0, h - h * 2 / 5, app.getResources().getDisplayMetrics().widthPixels, h).setVisible(shows);
            w.getViewRootImpl().getInsetsController().onStateChanged(state);
        }
    }

    /** The person taps Allow on a permission the app asks for: the system's answer reaches the activity (and its fragments). */
    private void answerPermissions(Activity top) {
        ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        // A null request means nothing was asked. The same request object seen again is not
        // answered twice.
        if (asked == null || asked == answered) return;
        answered = asked;
        // The permissions are granted in the app first, so checkSelfPermission agrees with the
        // result the activity receives.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        Intent allowed = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.requestedPermissions.length]); // PERMISSION_GRANTED each
        // dispatchRequestPermissionsResult is not public, so it is reached by reflection with the
        // request code the activity used.
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "dispatchRequestPermissionsResult",
            ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, allowed));
    }

    /**
     * The next activity the app started. LPApplication keeps the first Application of the JVM as its singleton,
     * so what the app starts through LPApplication.getInstance() in a later test goes to the instrumentation of
     * that first application's thread: both are looked at.
     */
    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        android.content.Context first = ru.zendavex.app.LPApplication.getInstance();
        // Only when this test's application has no started intent, and the singleton is a
        // different Application, is that application's queue read as well.
        if (next == null && first != null && first != app) {
            Object thread = org.robolectric.util.ReflectionHelpers.getField(((android.content.ContextWrapper) first).getBaseContext(), "mMainThread");
            Object instrumentation = org.robolectric.util.ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
            // The main thread's instrumentation is reached by reflection, and its shadow holds the
            // intents started through the singleton.
            next = org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(instrumentation), "getNextStartedActivity");
        }
        return next;
    }

    /** Lets [ms] pass on the device's clock (which stands still otherwise), so delayed posts of the main looper run. */
    public AppHost pass(long ms) {
        // The device clock jumps ahead by ms at once, unlike settle(), which follows real time.
        // settle(100) then handles what those posts started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return settle(100);
    }

    /** Starts and stops the long-poll service as Android would (Robolectric only records the calls). */
    private void followServices() {
        // Intents are peeked first, so a service this host does not run stays in the queue instead
        // of being taken.
        for (Intent in; (in = shadowOf(app).peekNextStartedService()) != null; ) {
            String cls = in.getComponent() == null ? "" : in.getComponent().getClassName();
            // Firebase's session service is served through its binding (HostApplication): its start is passed over.
            if (cls.equals(com.google.firebase.sessions.SessionLifecycleService.class.getName())) { shadowOf(app).getNextStartedService(); continue; }
            // Any service other than the long-poll one ends the loop, leaving it and those queued
            // behind it for the tests that run them.
            if (!cls.equals(ru.zendavex.backend.LongPollingClientService.class.getName())) break;
            shadowOf(app).getNextStartedService();
            ServiceController<? extends Service> sc = services.get(cls);
            try {
                // A controller is created once per class and reused, so a second start reaches the
                // same instance's onStartCommand, as Android does for a running service.
                if (sc == null) services.put(cls, sc = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), in).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            sc.withIntent(in).startCommand(0, ++startId);
        }
        // Stop requests are drained only while some service runs. A stop for a class that is not
        // running is taken from the queue and ignored.
        for (Intent in; !services.isEmpty() && (in = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> sc = in.getComponent() == null ? null : services.remove(in.getComponent().getClassName());
            if (sc != null) sc.destroy();
        }
    }

    /** Destroys the app's running services (a test ends with this, so nothing keeps polling a stopped server). */
    public static void stopServices() {
        // The map is cleared after destroying, so a later followServices() creates the service
        // anew.
        for (ServiceController<? extends Service> sc : services.values()) sc.destroy();
        services.clear();
    }

    /** Waits until [id] is on screen, or [ms] passed. */
    public AppHost waitFor(String id, long ms) {
        // On timeout this returns without an error, and the caller's next find or tap reports what
        // is missing.
        long end = System.currentTimeMillis() + ms;
        while (find(id) == null && System.currentTimeMillis() < end) settle(100);
        return this;
    }

    /**
     * The shown windows of the top activity, bottom first: its own, then its dialogs and popups (menus,
     * drop-downs) in the order they were shown. Each is a root view of the window manager.
     */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = current();
        if (a == null) return out;
        out.add(a.getWindow().getDecorView());
        // Each root's context is unwrapped down to an Activity, so only windows of the top
        // activity are kept. Its own decor view is already first and is skipped.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            android.content.Context c = root.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == a && root != out.get(0) && root.isShown()) out.add(root);
        }
        return out;
    }

    /**
     * The shown view with id [idName] (the app's id, else Android's: button1 is a dialog's OK), top window first, one
     * on the screen before one scrolled off it; "id#N" names the Nth of them in its window.
     */
    public View find(String idName) {
        Activity a = current();
        if (a == null) return null;
        // For example, "send#2" gives n = 2 and the id name send. Without "#", n is 1.
        int n = idName.contains("#") ? Integer.parseInt(idName.substring(idName.indexOf('#') + 1)) : 1;
        idName = idName.contains("#") ? idName.substring(0, idName.indexOf('#')) : idName;
        List<View> windows = windows();
        // Windows are searched from the top down, and within each window the app's ids are tried
        // before Android's.
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (String pkg : new String[] {app.getPackageName(), "android"}) {
                // getIdentifier returns 0 for an unknown name, and then nothing is collected for
                // that package.
                int id = a.getResources().getIdentifier(idName, "id", pkg);
                List<View> shown = new ArrayList<>();
                if (id != 0) shown(windows.get(i), id, shown);
                // Sorting by !onScreen puts views on the screen first, since false sorts before
                // true. The sort is stable, so tree order holds within each group.
                shown.sort(java.util.Comparator.comparing(v -> !onScreen(v)));
                // A window with fewer than n matches is passed over, and the window below it is
                // searched.
                if (shown.size() >= n) return shown.get(n - 1);
            }
        }
        return null;
    }

    private static void shown(View v, int id, List<View> out) {
        // A view that is not VISIBLE hides its subtree from the search.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Whether some of [v] is on the screen (not scrolled off it, nor on a page beside the one shown). */
    private static boolean onScreen(View v) { return v.getGlobalVisibleRect(new Rect()); }

    /** The view a step names: an id (see find), else a shown text or content description (see withText). */
    public View target(String target) {
        // A match by id wins over a match by text. Either way, the top window is looked at first.
        View v = find(target);
        if (v == null) v = withText(target);
        if (v == null) throw new IllegalArgumentException("no view '" + target + "' on screen of " + current());
        return v;
    }

    /**
     * Only ids are accepted here, not texts, because type() needs a named field.
     */
    private View require(String idName) {
        View v = find(idName);
        if (v == null) throw new IllegalArgumentException("no view with id '" + idName + "' on screen of " + current());
        return v;
    }

    /** A finger taps [target] (see target): down and up at its middle. */
    public AppHost tap(String target) { return touch(target(target), 0, 0, 0); }

    /** A finger taps the view showing [text] or described by it (a button, tab or list row without an id), top window first. */
    public AppHost tapText(String text) {
        View v = withText(text);
        if (v == null) throw new IllegalArgumentException("no view with text '" + text + "' on screen of " + current());
        return touch(v, 0, 0, 0);
    }

    /** A finger swipes [scrolling] up, a quarter of the screen at a time, until [idName] is on the screen. */
    public AppHost swipeUpTo(String idName, String scrolling) {
        // At most eight swipes, each a quarter screen upward from the middle of scrolling; on a
        // 2000 px screen, dy is -500. The host is returned whether or not the view came into view.
        for (int i = 0; i < 8 && (find(idName) == null || !onScreen(find(idName))); i++)
            swipe(scrolling, 0, -app.getResources().getDisplayMetrics().heightPixels / 4f);
        return this;
    }

    /** A finger presses [target] and holds it, past a long press, then lifts. */
    public AppHost hold(String target) { return touch(target(target), ViewConfiguration.getLongPressTimeout() + 200, 0, 0); }

    /** A finger goes down on [target] and swipes by ([dx], [dy]) pixels. */
    public AppHost swipe(String target, float dx, float dy) { return touch(target(target), 0, dx, dy); }

    /** A finger presses [target], holds it past a long press, then drags it by ([dx], [dy]) pixels. */
    public AppHost drag(String target, float dx, float dy) { return touch(target(target), ViewConfiguration.getLongPressTimeout() + 200, dx, dy); }

    /**
     * A finger taps the screen outside the top window (a dialog or menu is cancelled by it). Robolectric places each
     * window at the screen's corner, so the point is taken left of and above it.
     */
    public AppHost tapOutside() {
        // (-100, -100) lies outside every window and above the keyboard band, so the touch is
        // delivered and not dropped as a keyboard touch.
        finger(MotionEvent.ACTION_DOWN, -100, -100);
        finger(MotionEvent.ACTION_UP, -100, -100);
        return settle(300);
    }

    /** A finger goes down on the middle of what shows of [v], stays [holdMs], moves by ([dx], [dy]) in ten steps over the frames, and lifts. */
    private AppHost touch(View v, long holdMs, float dx, float dy) {
        Rect shown = new Rect();
        // A view that is scrolled off or hidden throws, because a tap at its place would hit
        // something else.
        if (!v.getGlobalVisibleRect(shown)) throw new IllegalArgumentException(v + " is not on the screen: swipe it into view first");
        int[] at = new int[2];
        // getGlobalVisibleRect is relative to the view's window, so the window's position on the
        // screen is added.
        v.getRootView().getLocationOnScreen(at);
        float x = at[0] + shown.exactCenterX(), y = at[1] + shown.exactCenterY(); // the middle of its part on the screen
        finger(MotionEvent.ACTION_DOWN, x, y);
        // The hold is done by settling, so the long-press timeout runs on the device clock and
        // fires.
        if (holdMs > 0) settle(holdMs);
        // There are ten moves, each a tenth further along. With dy -500 they go to y-50, y-100,
        // and so on up to y-500, with a 10 ms settle before each so the view sees them in separate
        // frames.
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            settle(10);
            finger(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        finger(MotionEvent.ACTION_UP, x + dx, y + dy);
        // The 300 ms let clicks, flings and animations started by the gesture play out.
        return settle(300);
    }

    /**
     * One touch event at ([x], [y]) on the screen, as the phone delivers it: to the window under it (a dialog or
     * menu also takes what falls outside it), or to the soft keyboard where it shows. A touch puts the windows in
     * touch mode, as on a phone.
     */
    private void finger(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // This is decided on DOWN for the whole gesture. On a 2000 px screen with the keyboard
        // shown, a down at y 1300 lands on the keyboard, and none of that gesture is delivered.
        if (action == MotionEvent.ACTION_DOWN) onKeyboard = y >= app.getResources().getDisplayMetrics().heightPixels - KeyboardHost.covered;
        if (onKeyboard) return;
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
            // ensureTouchMode is called by reflection on each window's root, so the views leave
            // focus mode as they do after a real touch.
            for (View w : windows()) if (w.getViewRootImpl() != null)
                ReflectionHelpers.callInstanceMethod(w.getViewRootImpl(), "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        // All events of one gesture share downTime, with a meta state of 0.
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // The injected event goes through Robolectric's input injection, which delivers it to the
        // window it falls on.
        ShadowUiAutomation.injectInputEvent(e);
        e.recycle();
    }

    /** The shown view showing [text] or described by it, top window first, one on the screen before one off it. */
    private View withText(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            withText(windows.get(i), text, found);
            found.sort(java.util.Comparator.comparing(v -> !onScreen(v)));
            // In the first window with a match, a view on the screen is preferred over one
            // scrolled off.
            if (!found.isEmpty()) return found.get(0);
        }
        return null;
    }

    private static void withText(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // contentEquals compares the whole text exactly, so a part of the text or a different case
        // does not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) || v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) withText(((ViewGroup) v).getChildAt(i), text, out);
    }

    /**
     * The person's camera or gallery answers the picture request the app made last with [picture]: a camera writes it
     * where the app asked (its EXTRA_OUTPUT), a gallery hands its address back.
     */
    public AppHost pick(File picture) throws Exception {
        // The last intent sent outside the app is taken as the picture request. A chooser's
        // EXTRA_INTENT wraps the real request, and EXTRA_OUTPUT is read from that inner request.
        Intent asked = outside.isEmpty() ? null : outside.get(outside.size() - 1);
        if (asked == null) throw new IllegalStateException("the app asked for no picture");
        Intent inner = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri out = (inner != null ? inner : asked).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            // With an output Uri, the picture's bytes are copied there through the content
            // resolver, and the result carries no data, as a camera answers.
            try (InputStream in = new FileInputStream(picture); OutputStream os = app.getContentResolver().openOutputStream(out)) { in.transferTo(os); }
        }
        // The result is delivered for the intent that was asked, so the activity's
        // onActivityResult gets the request code it used.
        shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(picture)));
        return settle(500);
    }

    /** The phone's GPS has a fix at [lat], [lon]: the location device (Robolectric's LocationManager) reports it, and the app's location listener gets it as the fused provider hands it on. */
    public AppHost gps(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager reports the fix, and the app's listener is also called
        // directly with the same fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ru.zendavex.app.LPApplication.getInstance().getGeoLocation().onLocationChanged(fix);
        return settle(100);
    }

    /** The phone loses its network ([on] false) or has it again. */
    public AppHost network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Nothing changes when the network is already as asked. Going offline remembers the active
        // network, so going online restores that same one.
        if (on == (cm.getActiveNetworkInfo() != null)) return settle(100);
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        return settle(100);
    }

    /** Types [text] into the field [idName] (a picker's spinner: its number field), which first takes the focus as a tap gives it. */
    public AppHost type(String idName, String text) {
        // field() returns the view itself if it is a TextView, else the first TextView found
        // depth-first in its subtree, such as a picker's number field.
        TextView field = field(require(idName));
        field.requestFocus();
        // setText replaces the whole text at once, so text watchers see one change rather than one
        // per key.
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

    /**
     * The phone's back button, delivered as a phone does: first to the focused window's views before the keyboard
     * (onKeyPreIme), then the soft keyboard closes if it shows, else the top window (a dialog, a menu, the activity) takes it.
     */
    public AppHost back() {
        // When no window has the focus, the activity's decor view takes the key.
        View w = focused != null ? focused : current().getWindow().getDecorView();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both halves go through pre-IME dispatch. The non-short-circuit | makes the up event
        // follow the down even when the down was consumed. If either was handled, or the keyboard
        // was shown and hiding it succeeded, the key goes no further.
        if (w.dispatchKeyEventPreIme(down) | w.dispatchKeyEventPreIme(up) || keyboard && imm.hideSoftInputFromWindow(null, 0)) return settle(300);
        w.dispatchKeyEvent(down);
        w.dispatchKeyEvent(up);
        return settle(300);
    }

    /** The person leaves the app (home button): the top screen is paused and stopped. */
    public AppHost leave() { stack.peek().pause().stop(); return settle(100); }

    /** The person comes back to the app: the top screen restarts and resumes. */
    public AppHost comeBack() { stack.peek().restart().start().resume().visible(); return settle(300); }

    /**
     * Every activity is destroyed, top first, so a CLEAR_TASK start leaves only the new one.
     */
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
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            if (i > 0) {
                // A dialog's window is run by the dialog (its callback); a popup's root is the popup's own view.
                Object w = root.getClass().getSimpleName().equals("DecorView") ? ReflectionHelpers.getField(root, "mWindow") : null;
                // The dialog or other owner of a window is its window's callback. AppCompat wraps
                // that callback, so the wrapped object's class is named.
                Object by = w == null ? null : ((android.view.Window) w).getCallback();
                if (by instanceof androidx.appcompat.view.WindowCallbackWrapper) by = ((androidx.appcompat.view.WindowCallbackWrapper) by).getWrapped();
                // A popup has no owner to name, so its root's class is shown with the
                // $PopupDecorView suffix removed.
                out.append("=== window ").append(by != null ? by.getClass().getName() : root.getClass().getName().replace("$PopupDecorView", "")).append('\n');
            }
            dump(root, "  ", out);
        }
        if (keyboard) out.append("=== soft keyboard\n");
        Toast toast = ShadowToast.getLatestToast();
        // The latest toast is listed only if it is not cancelled and still within 3.5 s for a long
        // toast, or 2 s for a short one, of toastAt.
        if (toast != null && !shadowOf(toast).isCancelled()
                && SystemClock.uptimeMillis() - toastAt < (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000))
            out.append("=== toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        // A child that is scrolled off the screen is left out together with its subtree. Window
        // roots are kept.
        if (v.getVisibility() != View.VISIBLE || v.getParent() instanceof View && !onScreen(v)) return;
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id that is not a resource, and such an id is then
            // left out.
            try { String name = v.getResources().getResourceEntryName(v.getId()); out.append(" #").append(name); } catch (RuntimeException ignored) { } // not a resource's id
        }
        // Newlines are escaped, so each view stays on one line of the dump.
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        if (v.getContentDescription() != null) out.append(" desc:\"").append(v.getContentDescription()).append('"');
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
        List<View> windows = windows();
        View view = windows.get(0);
        // The activity's window sets the bitmap's size. Each side is at least 1 px, so a window
        // that is not laid out yet does not make createBitmap fail.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        for (View w : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            // A dim-behind window darkens everything drawn so far with black at dimAmount; for
            // example, 0.6 gives an alpha of 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect at = new Rect();
            // Gravity.apply places the window in the bitmap from its size, gravity and x/y
            // offsets, as the window manager lays it out.
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        // The bottom two fifths are painted dark gray as the keyboard. This is the same band
        // keyboard() reports: rows 1200 to 2000 of a 2000 px screen.
        if (keyboard) canvas.clipRect(0, bitmap.getHeight() * 3 / 5, bitmap.getWidth(), bitmap.getHeight());
        if (keyboard) canvas.drawColor(Color.DKGRAY); // the soft keyboard
        return bitmap;
    }

    /** Whether the screen shows about [rgb] in the middle of [v] (NATIVE graphics). */
    public boolean draws(View v, int rgb) {
        int[] at = new int[2];
        // The position is taken within the view's window, which matches the bitmap's coordinates
        // for views in the activity's own window.
        v.getLocationInWindow(at);
        int px = draw().getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        // Blue, green and red (shifts 0, 8 and 16) must each be within 16, and alpha is not
        // compared. For example, 0x0000FF against a pixel of 0xFF0A0AF5 passes, since each channel
        // differs by 10.
        for (int s = 0; s < 24; s += 8) if (Math.abs((px >> s & 0xff) - (rgb >> s & 0xff)) > 16) return false;
        return true;
    }

    /** Writes the screen to target/screenshots/[name].png: see draw(). */
    public File screenshot(String name) throws Exception {
        Bitmap bitmap = draw();
        // The screenshots.dir system property overrides the default directory, which is relative
        // to the working directory.
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return png;
    }
}
