/*
 * Lets the user pick a Bluetooth device and returns its address to the caller. onCreate lists
 * bonded devices once and registers one receiver for both device-found and discovery-finished
 * broadcasts. The scan button clears the found list and restarts discovery, and it stays disabled
 * until the scan ends. Found devices that are not bonded are added as name-and-address rows.
 * Tapping a row with an address ends the activity with RESULT_OK and that address. onDestroy
 * unregisters the receiver and cancels discovery.
 */
package com.belrolix.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.novotaxi.R;

import java.util.Set;

public class DeviceBluetoothActivity extends AppCompatActivity {

    private static String TAG = "DeviceBluetoothActivity";

    /**
     * Extra key under which the caller reads the chosen address from the result intent.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    //private variables
    private BluetoothAdapter mBtAdapter;
    /**
     * Both lists hold rows made of a name, a newline and an address; the click listener relies on
     * that layout to find the address.
     */
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    Button scanButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bluetooth);

        // Set first so that leaving with Back, or any exit other than a row tap, returns
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        scanButton = (Button) findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until DISCOVERY_FINISHED (or doDiscovery, when no scan
                // could start) calls updateUI, so scans cannot be stacked by repeated taps.
                view.setEnabled(false);
                doDiscovery();
            }
        });

        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pariedListView = (ListView) findViewById(R.id.paired_devices);
        pariedListView.setAdapter(mPairedDevicesArrayAdapter);
        pariedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered for both actions; the single unregisterReceiver call in
        // onDestroy removes both filters.
        this.registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // Bonded devices are read only here; a scan never refreshes this list.
        if(pairedDevices.size() > 0){
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for(BluetoothDevice device: pairedDevices){
                mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            mPairedDevicesArrayAdapter.add(noDevices);
        }
    }

    private void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // Each scan lists only what it finds, without the rows or placeholder of the last one.
        mNewDevicesArrayAdapter.clear();
        // A discovery already running is stopped first so the new one starts from the beginning.
        if(mBtAdapter.isDiscovering()){
            mBtAdapter.cancelDiscovery();
        }

        // With Bluetooth off no scan starts and no DISCOVERY_FINISHED will come.
        if (!mBtAdapter.startDiscovery()) {
            setProgressBarIndeterminateVisibility(false);
            setTitle(R.string.found_device);
            updateUI();
        }
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The "none paired" and "none found" placeholder rows hold no address.
            if (((TextView) view).getText().toString().indexOf('\n') < 0) {
                return;
            }

            // Discovery runs on the adapter rather than in this activity, so it is stopped before
            // the chosen device is returned.
            mBtAdapter.cancelDiscovery();

            // The MAC address is the last 17 characters of the item text
            String info = ((TextView) view).getText().toString();
            // Seventeen is six two-digit hex pairs plus five colons, so this works for any name
            // length, including a null name, which concatenation prints as "null".
            String address = info.substring(info.length() - 17);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            // The caller receives the result only after finish.
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because they are already in the paired list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }


            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.found_device);
                // With nothing found a placeholder row is added; it has no newline, so the click
                // listener ignores it.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_found).toString();
                    mNewDevicesArrayAdapter.add(noDevices);
                }
                updateUI();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBtAdapter != null) {
            // Stops any scan still running when the screen is destroyed.
            mBtAdapter.cancelDiscovery();
        }

        this.unregisterReceiver(mReceiver);
    }

    /**
     * Re-enables the scan button; it is called when a scan finishes or could not start.
     */
    public void updateUI(){
        scanButton.setEnabled(true);
    }
}
