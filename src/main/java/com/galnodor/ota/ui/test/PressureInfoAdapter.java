/*
 * Displays a list of plain text lines, one per RecyclerView row, each bound into a single text
 * view. The list is held by reference, so new lines appear only after the caller adds them to it
 * and notifies the adapter.
 */
package com.galnodor.ota.ui.test;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.databinding.ItemPressureOtaInfoBinding;

import java.util.List;

public class PressureInfoAdapter extends RecyclerView.Adapter<PressureInfoAdapter.ViewHolder> {
    private final List<String> mList;

    public PressureInfoAdapter(List<String> list) {
        this.mList = list;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter needs no Context of its own.
        return new ViewHolder(ItemPressureOtaInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.tvInfo.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ItemPressureOtaInfoBinding binding;
        public ViewHolder(ItemPressureOtaInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
