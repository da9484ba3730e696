/*
 * Base for the presenter tests. Before each test it builds a StandInBand and a BlePresenter whose
 * monitor, warning and connection callbacks are recording proxies. It then connects and checks
 * that connecting produced exactly one onConnectSuccess. Every recorded call lands in the shared
 * events list as text, so tests compare whole call sequences. idle drives Robolectric's main
 * looper through scheduled delays, and waitFor does the same while work finishes on other threads.
 */
package com.norrifen.sdk.ble_io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norrifen.sdk.blesdk.BleConnectionObserver;
import com.norrifen.sdk.blesdk.OperationMonitor;
import com.norrifen.standin.StandInBand;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * An app's BlePresenter connected to the stand-in band; callbacks note each call in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BandFixture {
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, since waitFor reads it while other threads may add to it.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected StandInBand band;
    protected BlePresenter presenter;

    @Before
    public void connect() throws Exception {
        band = new StandInBand(context, "NB-2", "1.0.7");
        presenter = new BlePresenter(context, record(OperationMonitor.class), record(WarnCallback.class));
        presenter.registerBleConnectionObserver(record(BleConnectionObserver.class));
        // Runs after the presenter and its observer exist but before connect, so subclasses can
        // change what the connect triggers.
        beforeConnect();
        presenter.connect(StandInBand.ADDRESS);
        band.linkUp();
        // Anything else reported during connect fails every test at setup.
        assertEquals(Arrays.asList("onConnectSuccess(" + band.device + ")"), events);
        events.clear();
    }

    /** Within 100 minutes of an upload the A-GPS auto sync on connect downloads nothing. */
    protected void beforeConnect() throws Exception {
        context.getSharedPreferences("agpsfile", Context.MODE_PRIVATE).edit()
                .putLong("lastTime", System.currentTimeMillis()).commit();
    }

    /** A callback that notes each call in events, e.g. "onResult(true)"; times show to the second. */
    protected <T> T record(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals is identity, hashCode is a constant 0 and toString is the interface name.
                // None of these is recorded, so the proxy can sit in collections or be printed
                // without adding events.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            List<String> values = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                // Longs above 1e12 count as epoch milliseconds: 1e12 ms falls in 2001, so later
                // timestamps print as yyyy-MM-dd HH:mm:ss while smaller values print as numbers.
                values.add(arg instanceof byte[] ? Arrays.toString((byte[]) arg)
                        : arg instanceof Long && (Long) arg > 1e12 ? TIME.format(arg) : String.valueOf(arg));
            }
            events.add(method.getName() + "(" + String.join(", ", values) + ")");
            // Returning null works only for void or object return types; a method returning a
            // primitive would fail on unboxing.
            return null;
        }));
    }

    /**
     * Advances the paused main looper by millis and runs every task due in that span; idle(0) runs
     * only what is already due.
     */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for what other threads do, running the main looper meanwhile. */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }
}
