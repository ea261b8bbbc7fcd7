/*
 * Binds single rows of the two upgrade list adapters into a plain FrameLayout parent and reads
 * their TextViews. The device row's status switches from the message to a percentage once an OTA
 * type and progress are set. The record row splits "address,time" strings into two fields.
 */
package com.galnodor.ota.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.R;
import com.galnodor.otalib.model.PhyDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Before any OTA type is set (0 by default), the status shows otaMsg.
     */
    @Test
    public void deviceRowShowsPercentOnlyWhileUpgrading() {
        PhyDevice device = new PhyDevice("Lamp", "00:11:22:33:44:55", -60, 0, null);
        device.setOtaMsg("Connecting");
        UpgradeDeviceAdapter adapter = new UpgradeDeviceAdapter(Collections.singletonList(device));
        UpgradeDeviceAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Lamp", text(holder, R.id.tv_device_name));
        assertEquals("Connecting", text(holder, R.id.tv_status));

        // A partial bind with the "progress" payload must update the status to the truncated
        // percent, so 42.7 gives 42%, and must leave the address shown.
        device.setOtaType(11027);
        device.setProcess(42.7f);
        adapter.onBindViewHolder(holder, 0, Collections.singletonList("progress"));
        assertEquals("42%", text(holder, R.id.tv_status));
        assertEquals("00:11:22:33:44:55", text(holder, R.id.tv_device_address));
    }

    @Test
    public void recordRowSplitsAddressAndTime() {
        UpgradeRecordAdapter adapter = new UpgradeRecordAdapter(Arrays.asList("00:11:22:33:44:55,12:30:05", "00:11:22:33:44:66"));
        FrameLayout parent = new FrameLayout(app);
        // The second entry has no comma, so its expected time is the unknown_time string.
        String[][] expected = {{"00:11:22:33:44:55", "12:30:05"}, {"00:11:22:33:44:66", app.getString(R.string.unknown_time)}};
        for (int i = 0; i < expected.length; i++) {
            UpgradeRecordAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(expected[i][0], text(holder, R.id.tv_mac_address));
            assertEquals(expected[i][1], text(holder, R.id.tv_completion_time));
        }
    }
}
