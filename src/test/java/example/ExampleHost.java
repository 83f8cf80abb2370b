/*
 * Plays the host's part for the start examples under Robolectric: launches the activities that
 * the SDK starts (an activity-alias goes to its target) and moves each through its lifecycle as
 * Android does (the one below a new activity is paused and stopped; a finished one is paused,
 * its result handed back, the one below it resumed, then it is stopped and destroyed), runs the
 * main looper (its clock moves with the real time it runs; frames come at vsync times, as on a
 * device, not all at once), plays the system DownloadManager (fetches each queued request's URL
 * into its destination file and marks it done or failed), and calls the SDK methods that a script names.
 *
 * Script: one call a line, `method arg | arg | ...`; an Activity or Context parameter is filled
 * with the current activity and is not written; so is a callback (interface) parameter, which gets
 * a callback that prints and records each call (see callback). Other object parameters are written
 * as JSON (Gson); an argument `@path` stands for that file's text. Blank lines and lines starting
 * with # are skipped.
 * Directives: `wait MS` runs the main looper for MS milliseconds; `tap ID` clicks the view with
 * that resource id name in the front dialog or activity; `type ID | TEXT` types into it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExampleHost {
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** Intents started that name no activity of the app (browser, installer, chooser...). */
    public final List<Intent> intents = new ArrayList<>();
    /** Every callback call made so far, as "Type.method [args]". */
    public final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());

    /** A callback of the given interface that prints and records each call (the game's part). */
    @SuppressWarnings("unchecked")
    public <T> T callback(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            String call = type.getSimpleName() + "." + method.getName() + " " + Arrays.deepToString(args);
            System.out.println("[callback] " + call);
            callbacks.add(call);
            Class<?> r = method.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    private static boolean filled(Class<?> type) {
        return Context.class.isAssignableFrom(type) || type.isInterface();
    }

    public ExampleHost() {
        ShadowChoreographer.setPaused(true);
    }

    public Activity current() {
        ActivityController<? extends Activity> front = front();
        return front == null ? null : front.get();
    }

    /** The topmost activity that is neither finishing nor destroyed, or null. */
    private ActivityController<? extends Activity> front() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            Activity activity = launched.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return launched.get(i);
            }
        }
        return null;
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<? extends Activity> below = resumed();
        if (below != null) {
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        if (below != null) {
            below.stop();
            stopped.add(below);
        }
        return controller.get();
    }

    /** The activity in front that is not stopped (at most one is), or null. */
    private ActivityController<? extends Activity> resumed() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = launched.get(i);
            if (!controller.get().isDestroyed() && !stopped.contains(controller)) {
                return controller;
            }
        }
        return null;
    }

    /** Runs the main looper for about millis, following activity starts and results meanwhile. */
    public void run(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            followStarts();
            finishActivities();
            completeDownloads();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        } while (System.currentTimeMillis() < deadline);
        ShadowLooper.idleMainLooper();
    }

    private void followStarts() {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            Class<? extends Activity> cls = activityClass(intent.getComponent());
            if (cls != null) {
                System.out.println("[host] start " + cls.getName());
                launch(cls, intent);
            } else {
                System.out.println("[host] intent " + intent);
                intents.add(intent);
            }
        }
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            return intent;
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(launched)) {
            intent = shadowOf(controller.get()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(ComponentName component) {
        if (component == null) {
            return null;
        }
        String name = component.getClassName();
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(component, 0);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // not declared: start the named class as it is
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void completeDownloads() {
        DownloadManager dm = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        for (long id = 0; id < shadowOf(dm).getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                byte[] bytes = in.readAllBytes();
                Files.write(Paths.get(request.getDestination().getPath()), bytes);
                request.setTotalSize(bytes.length);
                request.setBytesSoFar(bytes.length);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            System.out.println("[host] download " + request.getUri() + ": " + request.getStatus());
        }
    }

    /**
     * A finished activity is paused; the one below it is brought back (if it was in front), its
     * result goes back to the one that started it for a result, then it is stopped and destroyed.
     */
    private void finishActivities() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = launched.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            ActivityController<? extends Activity> next = null;
            boolean running = !stopped.remove(controller);
            if (running) {
                controller.pause();
                next = front();
                if (next != null && stopped.remove(next)) {
                    next.restart();
                }
            }
            for (int j = i - 1; j >= 0; j--) {
                try {
                    shadowOf(launched.get(j).get()).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    break;
                } catch (RuntimeException notStartedForResult) {
                    // this one did not start it for a result
                }
            }
            if (next != null) {
                next.resume();
            }
            if (running) {
                controller.stop();
            }
            controller.destroy();
        }
    }

    /** Runs each line of the script file against target. */
    public void runScript(Object target, String scriptPath) throws Exception {
        for (String line : Files.readAllLines(Paths.get(scriptPath))) {
            runLine(target, line.trim());
        }
    }

    public Object runLine(Object target, String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return null;
        }
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String[] args = space < 0 ? new String[0] : line.substring(space + 1).split(" \\| ", -1);
        System.out.println("[host] > " + line);
        switch (name) {
            case "wait":
                run(Long.parseLong(args[0].trim()));
                return null;
            case "tap":
                find(args[0].trim()).performClick();
                run(100);
                return null;
            case "type":
                ((TextView) find(args[0].trim())).setText(args[1]);
                run(100);
                return null;
            default:
                Object result = invoke(target, name, args);
                if (result != null) {
                    System.out.println("[host] " + name + " returned " + result);
                }
                run(300);
                return result;
        }
    }

    private View find(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        View view = null;
        for (int i = dialogs.size() - 1; view == null && i >= 0; i--) { // the front showing dialog first
            view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
        }
        if (view == null && current() != null) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on screen");
        }
        return view;
    }

    private Object invoke(Object target, String name, String[] args) throws Exception {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            int written = 0;
            for (Class<?> type : types) {
                if (!filled(type)) {
                    written++;
                }
            }
            if (written != args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                values[i] = Context.class.isAssignableFrom(types[i]) ? current()
                        : types[i].isInterface() ? callback(types[i]) : convert(types[i], args[a++]);
            }
            return method.invoke(target instanceof Class ? null : target, values);
        }
        throw new NoSuchMethodException(name + " with " + args.length + " argument(s)");
    }

    private static Object convert(Class<?> type, String value) {
        if (!type.isPrimitive() && type != String.class && !Number.class.isAssignableFrom(type) && type != Boolean.class) {
            return new com.google.gson.Gson().fromJson(value, type);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(value.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(value.trim());
        } else if (value.startsWith("@")) {
            try {
                return new String(Files.readAllBytes(Paths.get(value.substring(1).trim())), "UTF-8");
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException("cannot read " + value, e);
            }
        }
        return value;
    }
}
