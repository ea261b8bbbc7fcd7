/*
 * Shows the devices being upgraded, each with its name, MAC address and a status line holding
 * either a progress percentage or the OTA message. All binding runs through the payload overload,
 * so a change notified with a payload refreshes only the status line.
 */
package com.galnodor.ota.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.databinding.ItemUpgradeDevicePlusListBinding;
import com.galnodor.otalib.ble.OTACore;
import com.galnodor.otalib.model.PhyDevice;

import java.util.List;

public class UpgradeDeviceAdapter extends RecyclerView.Adapter<UpgradeDeviceAdapter.ViewHolder> {
    private final List<PhyDevice> mDevices;

    public UpgradeDeviceAdapter(List<PhyDevice> phyDevices) {
        this.mDevices = phyDevices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemUpgradeDevicePlusListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Left empty because RecyclerView calls the payload overload, which does all the binding here.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        PhyDevice phyDevice = mDevices.get(position);
        // An empty payload list means a full bind. A non-empty one means only the status changed,
        // so the name and address stay as they are.
        if (payloads.isEmpty()) {
            holder.binding.tvDeviceName.setText(phyDevice.getRealName());
            holder.binding.tvDeviceAddress.setText(phyDevice.getMacAddress());
        }
        // While the upgrade is in progress, show the percentage
        if (phyDevice.getOtaType() == OTACore.PROGRESS && phyDevice.getProcess() > 0) {
            // The cast to int drops the fraction, so 42.7 becomes "42%". A progress of 0 falls
            // through to the OTA message instead.
            holder.binding.tvStatus.setText(String.format("%s%%", (int) phyDevice.getProcess()));
        } else {
            holder.binding.tvStatus.setText(phyDevice.getOtaMsg());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDevices != null ? mDevices.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemUpgradeDevicePlusListBinding binding;

        public ViewHolder(@NonNull ItemUpgradeDevicePlusListBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }
    }
}
