package com.norrifen.sdk.blesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.norrifen.sdk.blesdk.base.CommandInfo;
import com.norrifen.sdk.blesdk.base.CommandManager;
import com.norrifen.standin.StandInBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        // Each demander records the first eight characters of the UUID followed by the hex data,
        // so the battery notification becomes 00002a19[50].
        manager.registerBleDataDemander((device, uuid, data) -> first.add(uuid.substring(0, 8) + DataTool.byteArray2HexString(data)));
        manager.registerBleDataDemander((device, uuid, data) -> second.add(uuid.substring(0, 8) + DataTool.byteArray2HexString(data)));
        manager.connect(StandInBand.ADDRESS, false, null);
        // linkUp reports to the newest gatt the device opened, so it must come after connect; with
        // no gatt open yet it would fail on an empty list.
        band.linkUp();
        assertEquals(BluetoothProfile.STATE_CONNECTED, manager.getState(StandInBand.ADDRESS));

        // Besides notifying, this leaves 0x50 as the battery characteristic's value, which the
        // battery read queued below later returns.
        band.send(BATTERY, 0x50);
        manager.writeDescriptor(StandInBand.ADDRESS, StandInBand.uuid("cb01"), StandInBand.CLIENT_CONFIG, new byte[]{0, 0}, null);
        manager.readDescriptor(StandInBand.ADDRESS, StandInBand.uuid("cb01"), StandInBand.CLIENT_CONFIG, null);
        manager.readCharacteristic(StandInBand.ADDRESS, BATTERY, null);
        // cb11 cannot be read, so no answer comes: the next operation waits for the one-second timeout.
        manager.readCharacteristic(StandInBand.ADDRESS, StandInBand.uuid("cb11"), null);
        manager.writeCharacteristic(StandInBand.ADDRESS, StandInBand.uuid("cb12"), new byte[]{0x2b}, null);
        // Still empty, because the queue is stuck behind the unanswered cb11 read.
        assertEquals(Collections.emptyList(), band.written("cb12"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("2b"), band.written("cb12"));

        // Writes to all CLIENT_CONFIG descriptors share one list, so the zero write queued above
        // is expected as the tenth entry, after nine earlier ones.
        assertEquals("0000", band.written(StandInBand.CLIENT_CONFIG).get(9));
        // There are three entries: the notification, the descriptor read returning the 00,00 just
        // written, and the battery read returning 0x50; the writes add nothing here.
        assertEquals(Arrays.asList("00002a19[50]", "00002902[00,00]", "00002a19[50]"), first);
        assertEquals(first, second);
    }

    @Test
    public void aCleanedQueueKeepsNoStaleTimeoutAndADroppedLinkStillReportsTheCommand() {
        List<String> issued = new ArrayList<>();
        CommandManager queue = new CommandManager(new CommandManager.IWorker() {
            @Override
            public void write(CommandInfo info) {
                issued.add(DataTool.byteArray2HexString(info.getData()));
            }

            @Override
            public void read(CommandInfo info) {
            }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        queue.add(CommandInfo.operateCharacteristic(CommandInfo.TYPE_WRITE, BATTERY, new byte[]{1}, null));
        looper.idleFor(Duration.ofMillis(500));
        queue.cleanTask();
        queue.add(CommandInfo.operateCharacteristic(CommandInfo.TYPE_WRITE, BATTERY, new byte[]{2}, null));
        queue.add(CommandInfo.operateCharacteristic(CommandInfo.TYPE_WRITE, BATTERY, new byte[]{3}, null));
        // The first command's timeout is gone with it; the third waits for the second's own second.
        looper.idleFor(Duration.ofMillis(600));
        // Had the first command's timeout survived, it would fire at 1000 ms from the start,
        // inside these 1100 ms, and release [03] early.
        assertEquals(Arrays.asList("[01]", "[02]"), issued);
        looper.idleFor(Duration.ofMillis(400));
        // 600 + 400 ms makes a full second since [02] was issued, so its timeout now lets [03]
        // through.
        assertEquals(Arrays.asList("[01]", "[02]", "[03]"), issued);

        // A presenter whose link has dropped holds no queue; a command its worker still handles is
        // reported as disconnected.
        List<String> failures = new ArrayList<>();
        GattCallbackPresenter dropped = new GattCallbackPresenter(StandInBand.ADDRESS, null, new BleManager(RuntimeEnvironment.getApplication()));
        // The worker is called directly rather than through a queue, and only the disconnected
        // callback records anything.
        dropped.mWorker.write(CommandInfo.operateCharacteristic(CommandInfo.TYPE_WRITE, BATTERY, new byte[]{4}, new OperationMonitor() {
            @Override
            public void onOperationFailedByUnsupportBle() {
            }

            @Override
            public void onOperationFailedByStateOFF() {
            }

            @Override
            public void onOperationFailedDeviceDisconnected() {
                failures.add("disconnected");
            }
        }));
        assertEquals(Arrays.asList("disconnected"), failures);
    }
}
