package com.velvatra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvatra.core.loading.AdExecutor;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared by the tests: resets the process-wide SDK state between tests and waits for events that
 * arrive through the main looper and the SDK's worker threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Forgets the SDK's singletons and the adapters' process-wide init state, as a new process
     * would.
     */
    public static void resetSdk() throws Exception {
        setStatic(AdExecutor.class, "instance", null);
        ((Map<?, ?>) getStatic(Class.forName("com.velvatra.core.loading.MediationManager"), "instances")).clear();
        for (String adapter : new String[]{"com.velvatra.adapter.max.MaxMCMediationAdapter", "com.velvatra.adapter.topon.TopOnMCMediationAdapter"}) {
            Class<?> type = Class.forName(adapter);
            ((AtomicBoolean) getStatic(type, "initialized")).set(false);
            setStatic(type, "hasInit", false);
        }
        setStatic(Class.forName("com.velvatra.adapter.max.MaxMCMediationAdapter"), "sAppLovinSdk", null);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
