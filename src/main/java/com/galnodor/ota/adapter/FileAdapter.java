/*
 * Shows a list of File objects as rows with name and path, and passes taps to two optional
 * listeners. Click handlers are attached once per holder in onCreateViewHolder and read the
 * position only at tap time, so a row that has moved since it was bound still reports its current
 * index. onBindViewHolder fills the two texts and resets the row's scroll. The list is kept by
 * reference, so a caller that changes it must notify the adapter itself.
 */
package com.galnodor.ota.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.databinding.ItemFileBinding;

import java.io.File;
import java.util.List;

/**
 * Upgrade files with name and path. A row tap goes to the item listener, its delete button
 * (revealed by sliding the row in a SlideRecyclerView) to the child listener.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    /**
     * Held by reference and never copied; getItemCount and onBindViewHolder read the caller's list
     * directly.
     */
    private final List<File> mList;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public FileAdapter(List<File> list) {
        this.mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(ItemFileBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        // The listener fields are read when the tap happens, so the setters can be called after
        // rows already exist; a null listener turns the tap into a no-op.
        holder.binding.layContent.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // While a layout is pending or the row is being removed, getAdapterPosition can
                // return NO_POSITION (-1), and that value is passed on unchanged.
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.binding.tvDelete.setOnClickListener(v -> {
            if (mOnItemChildClickListener != null) {
                mOnItemChildClickListener.onItemChildClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File file = mList.get(position);
        // A recycled row may still be slid open.
        holder.itemView.scrollTo(0, 0);
        holder.binding.tvFileName.setText(file.getName());
        holder.binding.tvFilePath.setText(file.getPath());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.mOnItemChildClickListener = onItemChildClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemFileBinding binding;

        public ViewHolder(@NonNull ItemFileBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }
    }
}
