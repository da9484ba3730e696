package com.norrifen.sdk.blesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.norrifen.standin.StandInBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";

    @Test
    public void operationsRunOneAtATimeAndDataReachesEveryDemander() {
        Context context = RuntimeEnvironment.getApplication();
        StandInBand band = new StandInBand(context, "NB-2", "1.0.7");
        BleManager manager = new BleManager(context);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        manager.registerBleDataDemander((device, uuid, data) -> first.add(uuid.substring(0, 8) + DataTool.byteArray2HexString(data)));
        manager.registerBleDataDemander((device, uuid, data) -> second.add(uuid.substring(0, 8) + DataTool.byteArray2HexString(data)));
        manager.connect(StandInBand.ADDRESS, false, null);
        band.linkUp();
        assertEquals(BluetoothProfile.STATE_CONNECTED, manager.getState(StandInBand.ADDRESS));

        band.send(BATTERY, 0x50);
        manager.writeDescriptor(StandInBand.ADDRESS, StandInBand.uuid("cb01"), StandInBand.CLIENT_CONFIG, new byte[]{0, 0}, null);
        manager.readDescriptor(StandInBand.ADDRESS, StandInBand.uuid("cb01"), StandInBand.CLIENT_CONFIG, null);
        manager.readCharacteristic(StandInBand.ADDRESS, BATTERY, null);
        // cb11 cannot be read, so no answer comes: the next operation waits for the one-second timeout.
        manager.readCharacteristic(StandInBand.ADDRESS, StandInBand.uuid("cb11"), null);
        manager.writeCharacteristic(StandInBand.ADDRESS, StandInBand.uuid("cb12"), new byte[]{0x2b}, null);
        assertEquals(Collections.emptyList(), band.written("cb12"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("2b"), band.written("cb12"));

        assertEquals("0000", band.written(StandInBand.CLIENT_CONFIG).get(9));
        assertEquals(Arrays.asList("00002a19[50]", "00002902[00,00]", "00002a19[50]"), first);
        assertEquals(first, second);
    }
}
