/*
 * Lists upgrade records, each a string holding a MAC address and optionally a completion time, and
 * splits each record across two text views.
 */
package com.galnodor.ota.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.R;
import com.galnodor.ota.databinding.ItemRecordBinding;

import java.util.List;

public class UpgradeRecordAdapter extends RecyclerView.Adapter<UpgradeRecordAdapter.ViewHolder> {
    private final List<String> mList;
    /**
     * Set in onCreateViewHolder, which runs before any bind, so onBindViewHolder can use it to
     * load the string resource.
     */
    private Context mContext;

    public UpgradeRecordAdapter(List<String> list) {
        this.mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new ViewHolder(ItemRecordBinding.inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String record = mList.get(position);
        String time = mContext.getString(R.string.unknown_time);
        String address = record;
        // A record of the form "address,time" splits into its first two parts. For example,
        // "AA:BB,10:05" gives the address "AA:BB" and the time "10:05". Without a comma, the whole
        // record is the address and the time shows the unknown-time text.
        if (address.contains(",")) {
            String[] split = record.split(",");
            time = split[1];
            address = split[0];
        }
        holder.binding.tvMacAddress.setText(address);
        holder.binding.tvCompletionTime.setText(time);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemRecordBinding binding;

        public ViewHolder(@NonNull ItemRecordBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }
    }
}
