/*
 * Lists scanned devices with a signal-strength icon, the RSSI in dBm, the name, the address and a
 * check mark for selected devices. An upgrade mode, switched with setUpgrade, changes each row:
 * the name line adds the MAC, the second line shows the device's OTA message, and the check mark
 * is hidden. Row clicks go to the listener set with setOnItemClickListener.
 */
package com.galnodor.ota.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.R;
import com.galnodor.ota.databinding.ItemPhyDeviceListBinding;
import com.galnodor.otalib.model.PhyDevice;

import java.util.List;
import java.util.Locale;

public class PhyDeviceAdapter extends RecyclerView.Adapter<PhyDeviceAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Read on every bind. Rows already on screen keep their old layout until they are rebound
     * after setUpgrade.
     */
    private boolean isUpgrade = false;
    private final List<PhyDevice> mDevices;
    private final Context mContext;

    public PhyDeviceAdapter(Context context, List<PhyDevice> devices) {
        this.mDevices = devices;
        this.mContext = context;
    }

    public void setUpgrade(boolean upgrade) {
        this.isUpgrade = upgrade;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(ItemPhyDeviceListBinding.inflate(LayoutInflater.from(mContext), parent, false));
        // The listener is attached once per holder, and the position is looked up at click time,
        // so a recycled or moved row reports its current position. With no listener set, clicks do
        // nothing.
        viewHolder.binding.itemDevice.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhyDevice phyDevice = mDevices.get(position);
        int rssi = phyDevice.getRssi();
        // Bars go by magnitude: -55 dBm gives 55, so three bars. Above 80 it is one bar.
        int absRssi = Math.abs(rssi);
        // The limits are inclusive: exactly -40 dBm still shows the strongest icon.
        if (absRssi <= 40) {
            //信号最强
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_4));
        } else if (absRssi <= 60) {
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_3));
        } else if (absRssi <= 80) {
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_2));
        } else {
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_1));
        }
        // The text shows the signed value as received, not the magnitude used for the icon.
        holder.binding.tvRssi.setText(String.format(Locale.getDefault(), "%d dBm", rssi));
        if (isUpgrade) {
            holder.binding.tvDeviceName.setText(phyDevice.getRealName() + " " + phyDevice.getMacAddress());
            holder.binding.tvDeviceAddress.setText(phyDevice.getOtaMsg());
            holder.binding.ivCheck.setVisibility(View.INVISIBLE);
        } else {
            holder.binding.tvDeviceName.setText(phyDevice.getRealName());
            holder.binding.tvDeviceAddress.setText(phyDevice.getMacAddress());
            // Selection is read from the device itself, so a changed selection shows only once the
            // row is rebound.
            holder.binding.ivCheck.setVisibility(phyDevice.isSelect() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ItemPhyDeviceListBinding binding;

        public ViewHolder(@NonNull ItemPhyDeviceListBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }
    }
}
