/*
 * Stand-in for the smart band, which is a device and is not rebuilt here. Under Robolectric it
 * makes the host ready for BLE, offers the band's GATT services to the gatt that the SDK opens,
 * reports the link, advertises, sends the packets its caller gives it and keeps every packet the
 * SDK writes, per characteristic and in order. It answers nothing by itself.
 */
package com.norrifen.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInBand {
    public static final String ADDRESS = "0A:10:CB:00:00:01";
    public static final String CLIENT_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;

    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<String, List<String>> written = new ConcurrentHashMap<>();
    private BluetoothGatt gatt;

    public StandInBand(Context context, String model, String firmware) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(ADDRESS);
        BluetoothGattService info = service("0000180a-0000-1000-8000-00805f9b34fb");
        characteristic(info, "00002a24-0000-1000-8000-00805f9b34fb", READ).setValue(model);
        characteristic(info, "00002a26-0000-1000-8000-00805f9b34fb", READ).setValue(firmware);
        characteristic(service("0000180f-0000-1000-8000-00805f9b34fb"), "00002a19-0000-1000-8000-00805f9b34fb", READ | NOTIFY);
        // Vendor services cb00, cb10, cb20, cb30: odd characteristics notify (TX), even ones are written (RX).
        int[][] vendor = {{0x00, 2}, {0x10, 4}, {0x20, 6}, {0x30, 4}};
        for (int[] v : vendor) {
            BluetoothGattService service = service(uuid(String.format("cb%02x", v[0])));
            for (int i = 1; i <= v[1]; i++) {
                characteristic(service, uuid(String.format("cb%02x", v[0] + i)), i % 2 == 1 ? NOTIFY : WRITE);
            }
        }
    }

    /** A vendor characteristic's full UUID from its short name, e.g. cb12; other names are full UUIDs already. */
    public static String uuid(String name) {
        return name.startsWith("cb") ? "0a10" + name + "-0000-0000-00cb-075582842602" : name;
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        if ((properties & NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CLIENT_CONFIG), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        characteristics.put(uuid, c);
        return c;
    }

    /** Hands the band to each LE scan callback that is registered. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    public void linkUp() {
        report(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    public void drop() {
        report(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    public void failConnect() {
        report(133, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Reports the link to the newest gatt the SDK opened, offering it the band's services first. */
    private void report(int status, int state) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt latest = gatts.get(gatts.size() - 1);
        if (latest != gatt) {
            gatt = latest;
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
            }
            shadowOf(gatt).setGattCallback(new Recorder(shadowOf(gatt).getGattCallback()));
        }
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status, state);
    }

    /** Notifies a packet on a characteristic, e.g. send("cb11", 0x7f, 0x20, 0x00). */
    public void send(String name, int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic c = characteristics.get(uuid(name));
        c.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /** The packets the SDK wrote to a characteristic (or to CLIENT_CONFIG descriptors), as hex text. */
    public List<String> written(String name) {
        return written.computeIfAbsent(uuid(name), k -> new CopyOnWriteArrayList<>());
    }

    private static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Keeps each write, then hands every callback on to the SDK's. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback sdk;

        Recorder(BluetoothGattCallback sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            sdk.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            sdk.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            sdk.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written(c.getUuid().toString()).add(hex(c.getValue()));
            sdk.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            sdk.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            sdk.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            written(d.getUuid().toString()).add(hex(d.getValue()));
            sdk.onDescriptorWrite(g, d, status);
        }
    }
}
