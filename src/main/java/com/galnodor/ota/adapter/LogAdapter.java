/*
 * Shows a list of log entries, one row each, and colours both the level prefix and the message by
 * the entry's log type. The adapter reads the caller's list directly, so the caller changes that
 * list and then notifies the adapter.
 */
package com.galnodor.ota.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.R;
import com.galnodor.ota.databinding.ItemLogBinding;
import com.galnodor.otalib.model.PhyLog;

import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.ViewHolder> {
    /**
     * Used only to resolve colour resources while binding.
     */
    private final Context mContext;
    private final List<PhyLog> mList;

    public LogAdapter(Context context, List<PhyLog> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemLogBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhyLog phyLog = mList.get(position);
        // Any log type not matched below keeps colour 0 and an empty prefix.
        int color = 0;
        String text = "";
        // Each of the four levels picks one colour resource and a one-letter prefix with a
        // full-width colon. For example, LOG_W gives "W：" in phy_green.
        switch (phyLog.getLogType()) {
            case LOG_E:
                color = ContextCompat.getColor(mContext, R.color.delete_color);
                text = "E：";
                break;
            case LOG_W:
                color = ContextCompat.getColor(mContext, R.color.phy_green);
                text = "W：";
                break;
            case LOG_I:
                color = ContextCompat.getColor(mContext, R.color.black);
                text = "I：";
                break;
            case LOG_D:
                color = ContextCompat.getColor(mContext, R.color.blue);
                text = "D：";
                break;
        }

        // Both views get the same colour, so the level shows in the prefix and in the message.
        holder.binding.tvLogType.setTextColor(color);
        holder.binding.tvLogContent.setTextColor(color);
        holder.binding.tvLogType.setText(text);
        holder.binding.tvLogContent.setText(phyLog.getLog());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Keeps the generated binding so the bind code reaches views without lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ItemLogBinding binding;

        public ViewHolder(@NonNull ItemLogBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }
    }
}
