/*
 * Supplies the process Application to code that has no Context. It comes from an explicit
 * setApplication call or, failing that, from a reflective lookup through ActivityThread, and is
 * cached in a static field.
 */
package com.melvilia.gamesdk.screen;

import android.app.Application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ApplicationHolder {
    private static Application application;

    public static Application getApplication() {
        if (application != null) return application;
        Application app = reflectApplication();
        // Caches the reflected result so later calls skip reflection.
        ApplicationHolder.setApplication(app);
        return app;
    }

    public static void setApplication(Application application) {
        // The first value wins, so later calls are ignored even with a different Application.
        // Passing null triggers the reflective lookup instead.
        if (ApplicationHolder.application == null) {
            if (application == null) {
                ApplicationHolder.application = reflectApplication();
            } else {
                ApplicationHolder.application = application;
            }
        }
    }

    /**
     * Reaches the app through ActivityThread.currentActivityThread().getApplication(). Reflection
     * failures are printed and then surface as the same NullPointerException as a null result, so
     * callers only ever see that one exception type.
     */
    private static Application reflectApplication() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = atClass.getMethod("currentActivityThread");
            Object thread = currentActivityThread.invoke(null);
            //noinspection ConstantConditions
            Object app = atClass.getMethod("getApplication").invoke(thread);
            if (app == null) throw new NullPointerException("u should init first");
            return (Application)app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

}
