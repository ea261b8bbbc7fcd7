/*
 * Binds a list of PhyDevice scan results into RecyclerView rows. Each row shows a signal-strength
 * icon, the RSSI in dBm, the device name and the MAC address. The adapter keeps the caller's list
 * by reference, so the caller changes that list and must notify the adapter itself. Row taps go to
 * an optional OnItemClickListener together with the holder's current adapter position.
 */
package com.galnodor.ota.ui.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.R;
import com.galnodor.ota.adapter.OnItemClickListener;
import com.galnodor.ota.databinding.ItemPhyDevicePressureListBinding;
import com.galnodor.otalib.model.PhyDevice;

import java.util.List;
import java.util.Locale;

/**
* @describe 设备列表适配
*/
public class PhyDevicePressureAdapter extends RecyclerView.Adapter<PhyDevicePressureAdapter.ViewHolder> {

    /**
     * Stored as given and not copied, so getItemCount and onBindViewHolder always read the
     * caller's current contents.
     */
    private final List<PhyDevice> mDevices;
    private final Context mContext;
    /**
     * May stay null, in which case row clicks are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public PhyDevicePressureAdapter(Context context, List<PhyDevice> devices) {
        this.mDevices = devices;
        this.mContext = context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(ItemPhyDevicePressureListBinding.inflate(LayoutInflater.from(mContext), parent, false));
        // The click listener is attached once per holder when it is created, not on each bind. For
        // that reason the position is looked up when the click happens rather than captured here,
        // because a recycled holder later shows other rows.
        holder.binding.itemDevice.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and that value is passed on unchanged.
                mOnItemClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhyDevice phyDevice = mDevices.get(position);
        int rssi = phyDevice.getRssi();
        // Signal icon chosen by RSSI strength
        int absRssi = Math.abs(rssi);
        // The thresholds test the magnitude of the RSSI. For example, rssi -55 gives 55, which
        // fails <=40 but passes <=60, so the row gets ic_signal_3. Anything past 80, such as -90,
        // falls through to ic_signal_1.
        if(absRssi <= 40){
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_4));
        }else if(absRssi <= 60){
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_3));
        }else if(absRssi <= 80){
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_2));
        }else{
            holder.binding.ivRssi.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_signal_1));
        }
        // The signed value is shown, for example "-55 dBm", with digits formatted for the device's
        // default locale.
        holder.binding.tvRssi.setText(String.format(Locale.getDefault(), "%d dBm", rssi));
        holder.binding.tvDeviceName.setText(phyDevice.getRealName());
        holder.binding.tvDeviceAddress.setText(phyDevice.getMacAddress());
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemPhyDevicePressureListBinding binding;
        public ViewHolder(ItemPhyDevicePressureListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
