/*
 * Finds views in a dialog's content view by id and sets their text, image, or click listener,
 * skipping any id that is not found. Lookups go through getView, which caches each found view by
 * id under a weak reference. The content view comes either from inflating a layout in the
 * constructor or from setContentView, and it must be set before any lookup.
 */
package com.galnodor.ota.utils.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class DialogViewHelper {
    private final SparseArray<WeakReference<View>> mViews = new SparseArray<>();

    private View mContentView;

    public DialogViewHelper(Context context, int layoutId) {
        this();
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Leaves mContentView null, so getView throws until setContentView is called.
     */
    public DialogViewHelper() {

    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public <T extends View> T getView(int viewId) {
        WeakReference<View> reference = mViews.get(viewId);
        View view = null;
        if (reference != null) {
            view = reference.get();
        }
        // A missing or cleared entry falls back to findViewById; ids that are not found are never
        // cached, so each call searches again.
        if (view == null) {
            view = mContentView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, new WeakReference<>(view));
            }
        }

        // The cast is unchecked, so asking for the wrong view type fails where the caller assigns
        // the result.
        return (T) view;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setIcon(int viewId, int iconId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(iconId);
        }
    }

    /**
     * mViews is not cleared here, so ids cached from an earlier content view still return those
     * views while they remain reachable.
     */
    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    public View getContentView() {
        return mContentView;
    }
}
