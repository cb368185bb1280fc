package com.mivorio.dev86290.app231140;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Robolectric leaves to the test: one running instance of each service, bound
 * for the actions its manifest filter declares, and the intents the app starts delivered to them (an
 * IntentService handles each on its own worker thread, as on Android), with the main looper run
 * in between. Nothing more.
 */
final class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final List<Service> working = new ArrayList<>();
    private int startId;

    Host() {
        // a device's shared storage is mounted; Robolectric's starts out removed
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Creates the service and registers its binder for bindService with each of the actions. */
    @SuppressWarnings("unchecked")
    <T extends Service> T bindable(Class<T> type, String... actions) {
        T service = (T) controller(type.getName(), null).get();
        ComponentName component = new ComponentName(app, type);
        for (String action : actions) {
            Intent intent = new Intent(action);
            IBinder binder = service.onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
        return service;
    }

    /** The running service of this class, or null. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    private ServiceController<? extends Service> controller(String className, Intent intent) {
        ServiceController<? extends Service> controller = running.get(className);
        if (controller == null) {
            try {
                Class<? extends Service> type = Class.forName(className).asSubclass(Service.class);
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(className, controller);
        }
        return controller;
    }

    /**
     * Delivers every intent the app started to its service and runs the main looper, until nothing
     * is left to do or the time (ms) is up.
     */
    void run(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                deliver(intent);
                continue;
            }
            working.removeIf(s -> shadowOf(s).isStoppedBySelf());
            if (working.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(app).peekNextStartedService() == null) {
                    return;
                }
            } else {
                SystemClock.sleep(20);
            }
        }
    }

    void run() {
        run(20000);
    }

    /**
     * Destroys the running services, as Android does once their last client has gone, and delivers
     * what they start as they go (the cache service saves its map).
     */
    void destroyServices() {
        for (ServiceController<? extends Service> controller : new ArrayList<>(running.values())) {
            if (!(controller.get() instanceof IntentService)) {
                controller.destroy();
            }
        }
        running.values().removeIf(controller -> !(controller.get() instanceof IntentService));
        run();
    }

    /** Runs as run() does until the condition holds (background tasks finish on their own threads). */
    void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        run();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            SystemClock.sleep(20);
            run();
        }
    }

    private void deliver(Intent intent) {
        String className;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return;
            }
            className = info.serviceInfo.name;
        }
        ServiceController<? extends Service> controller;
        try {
            if (IntentService.class.isAssignableFrom(Class.forName(className))) {
                // an IntentService that has stopped itself is created anew by the next start
                ServiceController<? extends Service> last = running.get(className);
                if (last != null && shadowOf(last.get()).isStoppedBySelf()) {
                    running.remove(className);
                }
                controller = controller(className, intent);
                if (!working.contains(controller.get())) {
                    working.add(controller.get());
                }
            } else {
                controller = controller(className, intent);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.get().onStartCommand(intent, 0, ++startId);
    }
}
