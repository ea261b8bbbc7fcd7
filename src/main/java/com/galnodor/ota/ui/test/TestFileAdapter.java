/*
 * Lists TestFile entries as rows showing the file name and path, with at most one row highlighted.
 * Selection is a single index set through changeItem, which rebinds every row. onBindViewHolder
 * then paints the selected row green with a white icon and white text, and every other row white
 * with black text. The Context used for colors is captured from the parent in onCreateViewHolder,
 * so binding depends on a holder having been created first.
 */
package com.galnodor.ota.ui.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.R;
import com.galnodor.ota.databinding.ItemTestFileListBinding;

import java.io.File;
import java.util.List;

public class TestFileAdapter extends RecyclerView.Adapter<TestFileAdapter.ViewHolder> {

    private final List<TestFile> mFiles;
    /**
     * Assigned in onCreateViewHolder. RecyclerView creates a holder before it binds one, so this
     * is set by the time onBindViewHolder runs.
     */
    private Context mContext;

    // -1 means no item is selected
    private int currentIndex = -1;


    public TestFileAdapter(List<TestFile> files) {
        this.mFiles = files;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new ViewHolder(ItemTestFileListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File file = mFiles.get(position).getUpgradeFile();
        holder.binding.tvFileName.setText(file.getName());
        holder.binding.tvFilePath.setText(file.getPath());
        // When nothing is selected, every row takes the default look and the method returns early.
        // Because no bound position equals -1, the branch below would give the same result.
        if(currentIndex == -1){
            holder.binding.itemFileLay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            holder.binding.ivFile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_upload_file));
            holder.binding.tvFileName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.binding.tvFilePath.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            return;
        }
        // Every property is set in both the selected and unselected case because a recycled holder
        // keeps the previous row's colors. For example, with currentIndex 2, row 2 turns phy_green
        // with white text, while rows 0, 1 and 3 get a white background and black text.
        holder.binding.itemFileLay.setBackgroundColor(ContextCompat.getColor(mContext, currentIndex==position? R.color.phy_green: R.color.white));
        holder.binding.ivFile.setImageDrawable(ContextCompat.getDrawable(mContext, currentIndex==position? R.drawable.ic_upload_file_white: R.drawable.ic_upload_file));
        holder.binding.tvFileName.setTextColor(ContextCompat.getColor(mContext, currentIndex==position? R.color.white: R.color.black));
        holder.binding.tvFilePath.setTextColor(ContextCompat.getColor(mContext, currentIndex==position? R.color.white: R.color.black));
    }

    /**
     * Any int is accepted, and -1 or an index outside the list leaves every row unhighlighted.
     * notifyDataSetChanged rebinds all rows, so the previous highlight is cleared as well.
     */
    public void changeItem(int position){
         this.currentIndex = position;
         notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemTestFileListBinding binding;
        public ViewHolder(ItemTestFileListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
