/*
 * Stand-in for a phone (not served here: there is no device or emulator). It starts the app under
 * Robolectric from its launcher activity, with the app's real classes, and takes commands from
 * standard input, one a line, until the input ends or "quit". It does the host's part only: it
 * delivers touches and keys to the windows, runs the main looper, starts the activities that the
 * app asks for, returns their results and drives their lifecycle as Android does. Run it with
 * stubs/device/start.sh; "help" lists the commands.
 */
package com.melteno.wordjigsaw.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A 1080 x 2280 px phone at 480 dpi (360 x 760 dp), portrait. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xxhdpi")
public class Device {

    static final String HELP = String.join("\n",
            "commands (one a line; coordinates are screen pixels):",
            "  show                  top activity and every visible view of its windows (dialogs too):",
            "                        class, #id, \"text\", [left,top][right,bottom]",
            "  tap TEXT              tap the centre of the view whose text (or description or id) is TEXT;",
            "                        exact match first, then containing TEXT",
            "  tap X Y               tap the point X,Y",
            "  drag X1 Y1 X2 Y2 [N]  press at X1,Y1, move in N steps (default 10) to X2,Y2, release",
            "  type ID TEXT          put TEXT (rest of the line) into the text field with id ID",
            "  back                  press the back key",
            "  wait [MS]             wait until the main looper and background work are idle (at most MS ms, default 30000)",
            "  sleep MS              let MS ms pass on the device",
            "  png FILE              save a picture of the screen",
            "  start CLASS           start an activity of the app by class name (e.g. modes.ChooseActivity)",
            "  log                   print the log lines written since the last 'log'",
            "  help                  this text",
            "  quit                  stop (so does the end of the input)");

    /** Runs the device without a JUnit report: `java -cp ... com.melteno.wordjigsaw.device.Device`. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity on the back stack, with the request that started it. */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    final List<Entry> stack = new ArrayList<>();
    PrintStream out;
    Application app;
    ShadowLooper mainLooper;
    Set<Thread> baseThreads;
    int toastsSeen;
    int logsSeen;
    Activity lastTop;

    @Test
    public void run() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        // windows get the size they ask for, placed by their gravity (a dialog in the middle)
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        // the screen is drawn in frames, one each 16 ms of device time, as on a phone
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        app = RuntimeEnvironment.getApplication();
        mainLooper = shadowOf(Looper.getMainLooper());
        startStandIns();
        baseThreads = new HashSet<>(Thread.getAllStackTraces().keySet());

        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        out.println("device: " + dm.widthPixels + "x" + dm.heightPixels + " px, " + dm.densityDpi
                + " dpi; 'help' lists the commands");
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app.getPackageName(), app.getPackageName() + ".MainActivity");
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open(launch, -1, null);
            settle();
        } catch (Throwable t) {
            report(t);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit") || line.equals("exit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable t) {
                report(t);
            }
            try {
                settle();
            } catch (Throwable t) {
                report(t);
            }
        }
        out.flush();
    }

    /** The stand-in game server (stubs/server), when the build has one: the device's network. */
    void startStandIns() {
        try {
            Class<?> server = Class.forName("com.melteno.wordjigsaw.stubs.GameServer");
            server.getMethod("ensureStarted").invoke(null);
        } catch (ClassNotFoundException e) {
            // no stand-in server in this build
        } catch (Exception e) {
            out.println("stand-in server failed: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    // ---------------------------------------------------------------- commands

    void command(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "help":
                out.println(HELP);
                break;
            case "show":
                show();
                break;
            case "tap":
                if (w.length == 3 && isNumber(w[1]) && isNumber(w[2])) {
                    tap(num(w[1]), num(w[2]));
                } else if (!rest.isEmpty()) {
                    tapText(rest);
                } else {
                    out.println("usage: tap TEXT | tap X Y");
                }
                break;
            case "drag":
                if (w.length < 5) {
                    out.println("usage: drag X1 Y1 X2 Y2 [steps]");
                    break;
                }
                drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : 10);
                break;
            case "type":
                if (w.length < 2) {
                    out.println("usage: type ID TEXT");
                    break;
                }
                type(w[1], rest.substring(w[1].length()).trim());
                break;
            case "back":
                back();
                break;
            case "wait":
                waitIdle(w.length > 1 ? Long.parseLong(w[1]) : 30000);
                break;
            case "sleep":
                sleep(Long.parseLong(w[1]));
                break;
            case "png":
                png(rest);
                break;
            case "start":
                start(rest);
                break;
            case "log":
                log();
                break;
            default:
                out.println("unknown command: " + w[0] + " ('help' lists the commands)");
        }
    }

    static boolean isNumber(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    static float num(String s) {
        return Float.parseFloat(s);
    }

    void show() {
        Activity top = top();
        out.println("activity: " + (top == null ? "(none: the app is closed)" : top.getClass().getName()));
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            out.println("window " + windowKind(root, lp) + " [" + at[0] + "," + at[1] + "]["
                    + (at[0] + root.getWidth()) + "," + (at[1] + root.getHeight()) + "]");
            showView(root, 1);
        }
    }

    String windowKind(View root, WindowManager.LayoutParams lp) {
        Activity top = top();
        if (top != null && root == top.getWindow().getDecorView()) {
            return "activity";
        }
        if (lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            return "popup";
        }
        return lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "system" : "dialog";
    }

    void showView(View v, int depth) {
        if (!onScreen(v)) {
            return;
        }
        String label = describe(v);
        boolean print = label != null;
        if (print) {
            out.println("  ".repeat(depth) + label + " " + bounds(v, v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int childDepth = print ? depth + 1 : depth;
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                // a run of alike plain views (cells of a grid) is one line
                int n = 1;
                while (i + n < g.getChildCount() && plain(child) && alike(child, g.getChildAt(i + n))) {
                    n++;
                }
                if (n > 2) {
                    out.println("  ".repeat(childDepth) + className(child) + " x" + n + " "
                            + bounds(child, g.getChildAt(i + n - 1)));
                    i += n - 1;
                } else {
                    showView(child, childDepth);
                }
            }
        }
    }

    /** A leaf that only its class tells apart: no id, text, description or check mark. */
    boolean plain(View v) {
        return !(v instanceof ViewGroup) && className(v).equals(describe(v));
    }

    boolean alike(View a, View b) {
        return a.getClass() == b.getClass() && plain(b) && onScreen(b);
    }

    /** The screen bounds from the first view's top-left to the last one's bottom-right. */
    static String bounds(View first, View last) {
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationOnScreen(a);
        last.getLocationOnScreen(b);
        return "[" + a[0] + "," + a[1] + "][" + (b[0] + last.getWidth()) + "," + (b[1] + last.getHeight()) + "]";
    }

    /** One line for a view, or null for a plain framework layout with nothing to tell. */
    String describe(View v) {
        StringBuilder s = new StringBuilder(className(v));
        boolean worth = !(v instanceof ViewGroup) || v.isClickable() || !isFramework(v.getClass());
        String id = idName(v);
        if (id != null) {
            s.append(" #").append(id);
            worth = true;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                s.append(" \"").append(oneLine(text)).append('"');
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                s.append(" hint=\"").append(oneLine(((EditText) v).getHint())).append('"');
            }
        }
        if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
            s.append(" desc=\"").append(oneLine(v.getContentDescription())).append('"');
            worth = true;
        }
        if (v instanceof Checkable) {
            s.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
        }
        if (!v.isEnabled()) {
            s.append(" (disabled)");
        }
        return worth ? s.toString() : null;
    }

    static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("com.android.internal.");
    }

    static String className(View v) {
        Class<?> c = v.getClass();
        while (c.getSimpleName().isEmpty()) {
            c = c.getSuperclass();
        }
        return c.getSimpleName();
    }

    static String oneLine(CharSequence text) {
        return text.toString().replace("\n", "\\n");
    }

    static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Shown, of some size, and not clipped away entirely by its parents. */
    static boolean onScreen(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect());
    }

    void tapText(String text) {
        View v = find(text);
        if (v == null) {
            out.println("not found: " + text);
            return;
        }
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        int[] win = new int[2];
        v.getRootView().getLocationOnScreen(win);
        float x = win[0] + r.exactCenterX();
        float y = win[1] + r.exactCenterY();
        String label = describe(v);
        View target = touchWindow(x, y, false);
        out.println("tap " + (label != null ? label : className(v)) + " at " + Math.round(x) + "," + Math.round(y)
                + (target != null && target != v.getRootView() ? " (covered: the "
                + windowKind(target, (WindowManager.LayoutParams) target.getLayoutParams()) + " window above gets it)" : ""));
        tap(x, y);
    }

    /** The view with that text, content description or id name; the top window first. */
    View find(String text) {
        List<View> roots = windows();
        Collections.reverse(roots);
        for (int pass = 0; pass < 2; pass++) {
            for (View root : roots) {
                View v = find(root, text, pass == 0);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    View find(View v, String text, boolean exact) {
        if (!onScreen(v)) {
            return null;
        }
        String t = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
        String d = v.getContentDescription() == null ? null : v.getContentDescription().toString();
        if (exact ? (text.equals(t) || text.equals(d) || text.equals(idName(v)))
                : (t != null && t.toLowerCase().contains(text.toLowerCase()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void tap(float x, float y) {
        View root = touchWindow(x, y, true);
        if (root == null) {
            out.println("nothing on screen at " + x + "," + y);
            return;
        }
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        frames(3);
        touch(root, down, MotionEvent.ACTION_UP, x, y);
    }

    void drag(float x1, float y1, float x2, float y2, int steps) {
        View root = touchWindow(x1, y1, true);
        if (root == null) {
            out.println("nothing on screen at " + x1 + "," + y1);
            return;
        }
        steps = Math.max(1, steps);
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++) {
            frames(1);
            touch(root, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        frames(1);
        touch(root, down, MotionEvent.ACTION_UP, x2, y2);
    }

    /**
     * The window that gets a touch at x,y, as the window manager picks it: the top window that
     * holds the point, unless a window above is touch-modal (a dialog), which takes every touch.
     */
    View touchWindow(float x, float y, boolean deliverOutside) {
        List<View> roots = windows();
        Collections.reverse(roots);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            boolean inside = x >= at[0] && y >= at[1] && x < at[0] + root.getWidth() && y < at[1] + root.getHeight();
            boolean modal = (lp.flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if (inside || modal) {
                return root;
            }
            if (deliverOutside && (lp.flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                long now = SystemClock.uptimeMillis();
                touch(root, now, MotionEvent.ACTION_OUTSIDE, x, y);
            }
        }
        return null;
    }

    /** One touch event, in screen coordinates, dispatched to the window's root view. */
    void touch(View root, long downTime, int action, float x, float y) {
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        e.offsetLocation(-at[0], -at[1]);
        root.dispatchTouchEvent(e);
        e.recycle();
        mainLooper.idle();
    }

    /** Types into a field of the window that has the keyboard. */
    void type(String id, String text) {
        View root = focusedWindow();
        View v = root == null ? null : findId(root, id);
        if (v != null) {
            v.requestFocus();
            TextView field = (TextView) v;
            // On a phone the keyboard enters text through the input method a character at a time,
            // and a TextWatcher sees each change. Here setText puts in the whole text as one
            // change, with no key events and no keyboard shown.
            field.setText(text);
            if (field instanceof EditText) {
                ((EditText) field).setSelection(field.getText().length());
            }
            return;
        }
        out.println("no text field #" + id + (root == null ? "" : " in the " + windowKind(root,
                (WindowManager.LayoutParams) root.getLayoutParams()) + " window"));
    }

    View findId(View v, String id) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && id.equals(idName(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findId(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The window that has the keyboard: the top one that takes focus (a dialog before its activity). */
    View focusedWindow() {
        View root = null;
        for (View r : windows()) {
            if ((((WindowManager.LayoutParams) r.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root = r;
            }
        }
        return root;
    }

    void back() {
        View root = focusedWindow();
        if (root == null) {
            out.println("nothing on screen");
            return;
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        mainLooper.idle();
        frames(2);
        root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        mainLooper.idle();
    }

    void png(String file) throws Exception {
        if (file.isEmpty()) {
            out.println("usage: png FILE");
            return;
        }
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only the app's windows are drawn here, over black, while a phone's screenshot also shows
        // the status and navigation bars.
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream os = Files.newOutputStream(Paths.get(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        bitmap.recycle();
        out.println("saved " + file);
    }

    void start(String name) throws Exception {
        if (name.isEmpty()) {
            out.println("usage: start CLASS");
            return;
        }
        String pkg = app.getPackageName();
        Class<?> cls = null;
        for (String n : new String[] {pkg + "." + name, name}) {
            try {
                cls = Class.forName(n);
                break;
            } catch (ClassNotFoundException e) {
                // try the next form of the name
            }
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            out.println("no activity class " + name);
            return;
        }
        Intent intent = new Intent(app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(intent, -1, top() == null ? null : stack.get(stack.size() - 1));
    }

    void log() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsSeen; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            String msg = item.msg + (item.throwable != null ? " " + item.throwable : "");
            out.println("log " + "VVDIWEA".charAt(Math.max(0, Math.min(6, item.type - 1))) + "/" + item.tag + ": "
                    + oneLine(msg.length() > 300 ? msg.substring(0, 300) + "..." : msg));
        }
        logsSeen = logs.size();
    }

    // ---------------------------------------------------------------- time

    /** Lets a few frames (16 ms each) of device time pass, running what falls due. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            mainLooper.idleFor(Duration.ofMillis(16));
        }
    }

    /** After each command: let the screen update, follow the activities, tell of toasts. */
    void settle() {
        mainLooper.idle();
        for (int i = 0; i < 6; i++) {
            frames(1);
            follow();
        }
        fitWindows();
        toasts();
        Activity top = top();
        if (top != lastTop) {
            lastTop = top;
            out.println("activity: " + (top == null ? "(none: the app is closed)" : top.getClass().getName()));
        }
    }

    /**
     * A window that wraps its content gets the size of its content, placed by its gravity, as the
     * window manager does when the content changes size after the window was first laid out.
     */
    void fitWindows() {
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            android.view.ViewRootImpl impl = root.getViewRootImpl();
            Rect frame = impl == null ? null : ReflectionHelpers.getField(impl, "mWinFrame");
            if (frame != null && (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                    && (frame.width() != root.getWidth() || frame.height() != root.getHeight())) {
                ReflectionHelpers.setField(impl, "mForceNextWindowRelayout", true);
                root.requestLayout();
                frames(1);
            }
        }
    }

    void sleep(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            mainLooper.idleFor(Duration.ofMillis(Math.max(0, Math.min(now - last, end - last))));
            follow();
            last = now;
            if (now >= end) {
                break;
            }
            Thread.sleep(Math.min(20, end - now));
        }
    }

    /**
     * Waits until the main looper has nothing due and no thread that the app started is running,
     * for a while (200 ms); device time passes with real time meanwhile.
     */
    void waitIdle(long timeout) throws InterruptedException {
        long start = System.currentTimeMillis();
        long last = start;
        int quiet = 0;
        List<String> busy = Collections.emptyList();
        while (System.currentTimeMillis() - start < timeout) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            mainLooper.idleFor(Duration.ofMillis(now - last));
            last = now;
            follow();
            busy = busyThreads();
            quiet = mainLooper.isIdle() && busy.isEmpty() ? quiet + 1 : 0;
            if (quiet >= 10) {
                out.println("idle after " + (now - start) + " ms");
                return;
            }
        }
        out.println("still busy after " + timeout + " ms" + (busy.isEmpty() ? "" : ": " + busy));
    }

    /**
     * Threads of the app (its code on their stack) started since the device came up, that are
     * running or blocked on a lock; a thread waiting for a network answer counts as running.
     */
    List<String> busyThreads() {
        String app = this.app.getPackageName() + ".";
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || baseThreads.contains(t)
                    || (t.getState() != Thread.State.RUNNABLE && t.getState() != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement el : e.getValue()) {
                String c = el.getClassName();
                if (c.startsWith(app) && !c.startsWith(app + "device.") && !c.startsWith(app + "stubs.")) {
                    busy.add(t.getName());
                    break;
                }
            }
        }
        return busy;
    }

    void toasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < shown.size(); i++) {
            Toast toast = shown.get(i);
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) {
                collectTexts(toast.getView(), texts);
            } else {
                Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
                texts.add(String.valueOf(text));
            }
            out.println("toast: " + String.join(" | ", texts));
        }
        toastsSeen = shown.size();
    }

    static void collectTexts(View v, List<String> texts) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(oneLine(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    // ---------------------------------------------------------------- activities

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** Starts what the app asked for and closes what it finished, until nothing is left to do. */
    void follow() {
        boolean again = true;
        while (again) {
            again = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            ShadowActivity.IntentForResult next;
            while ((next = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
                started.add(0, next);
            }
            ReflectionHelpers.callInstanceMethod(instrumentation, "clearNextStartedActivities");
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            for (ShadowActivity.IntentForResult s : started) {
                open(s.intent, s.requestCode, caller);
                again = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity.isFinishing()) {
                    close(i);
                    again = true;
                    break;
                }
            }
        }
    }

    /** Starts an activity of the app on top of the stack, or tells of an intent for another app. */
    void open(Intent intent, int requestCode, Entry caller) {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            // An intent that no activity of this app handles is only printed here. Android would
            // start the other app's activity, or throw ActivityNotFoundException from
            // startActivity when no activity matches.
            out.println("opened outside: " + describe(intent));
            if (caller != null && requestCode >= 0) {
                // the user comes back from the other app without an answer
                caller.controller.pause();
                result(caller, requestCode, Activity.RESULT_CANCELED, null);
                caller.controller.resume().topActivityResumed(true);
            }
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.topActivityResumed(false).pause();
        }
        // Android honours launch modes and flags such as FLAG_ACTIVITY_CLEAR_TOP and
        // FLAG_ACTIVITY_SINGLE_TOP, reusing or clearing activities and calling onNewIntent. Here
        // each intent builds a new activity on top of the stack.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        if (below != null) {
            below.controller.stop().saveInstanceState(new Bundle());
            // Android hides a stopped activity's window through the window manager, leaving its
            // decor view's own visibility as it was, and keeps the activity visible below a
            // translucent one. Here the decor view itself is set INVISIBLE in every case.
            below.activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    /** Closes a finished activity; when it was on top, the one below comes back and gets its result. */
    void close(int index) {
        Entry e = stack.remove(index);
        boolean wasTop = index == stack.size();
        IBinder token = e.activity.getActivityToken();
        if (wasTop) {
            e.controller.topActivityResumed(false).pause();
            Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.controller.restart();
                below.activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
                if (e.caller == below && e.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(e.activity);
                    result(below, e.requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                below.controller.resume().postResume().topActivityResumed(true);
            }
            e.controller.stop();
        } else if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller)) {
            ShadowActivity finished = shadowOf(e.activity);
            // Android keeps a result for a caller that is not in front and delivers it when the
            // caller next resumes, just before onResume. Here it is dispatched at once, while the
            // caller is still stopped.
            result(e.caller, e.requestCode, finished.getResultCode(), finished.getResultIntent());
        }
        e.controller.destroy();
        // windows the activity left open go with it, as Android does
        WindowManagerGlobal.getInstance().closeAll(token, e.activity.getClass().getName(), "Activity");
        mainLooper.idle();
    }

    void result(Entry to, int requestCode, int resultCode, Intent data) {
        shadowOf(to.activity).internalCallDispatchActivityResult(null, requestCode, resultCode, data);
    }

    static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        if (intent.getAction() != null) {
            s.append("action=").append(intent.getAction());
        }
        if (intent.getData() != null) {
            s.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" type=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            s.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                s.append(' ').append(key).append('=');
                if (value instanceof Intent) {
                    s.append('{').append(describe((Intent) value)).append('}');
                } else if (value instanceof Object[]) {
                    s.append(java.util.Arrays.toString((Object[]) value));
                } else {
                    s.append(value);
                }
            }
        }
        return s.toString().trim();
    }

    // ---------------------------------------------------------------- windows

    /**
     * The windows on screen, bottom to top: the top activity's window and the windows that belong
     * to it (dialogs, pop-ups and their sub-windows), plus system windows such as toasts.
     */
    List<View> windows() {
        List<View> result = new ArrayList<>();
        Activity top = top();
        if (top == null) {
            return result;
        }
        View decor = top.getWindow().getDecorView();
        Set<IBinder> tokens = new HashSet<>();
        tokens.add(top.getActivityToken());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            boolean owned = root == decor || tokens.contains(lp.token)
                    || lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
            if (owned && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                result.add(root);
                if (root.getWindowToken() != null) {
                    tokens.add(root.getWindowToken());
                }
            }
        }
        // the activity's window lowest, system windows (toasts) highest, the rest as added
        result.sort(Comparator.comparingInt(root -> {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            return type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0
                    : type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 2 : 1;
        }));
        return result;
    }

    void report(Throwable t) {
        out.println("error: " + t);
        int shown = 0;
        for (Throwable c = t; c != null && shown < 40; c = c.getCause()) {
            if (c != t) {
                out.println("caused by: " + c);
            }
            for (StackTraceElement el : c.getStackTrace()) {
                if (++shown > 40) {
                    break;
                }
                out.println("    at " + el);
                if (el.getClassName().startsWith("com.melteno.wordjigsaw.device.")) {
                    break;
                }
            }
        }
    }
}
