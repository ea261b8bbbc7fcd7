/*
 * Builder gathers a content layout, cancelability, an optional window animation and a window size.
 * create applies them to a new AlertDialog. The DialogViewHelper built by setContentView travels
 * into the dialog, so listeners can still be attached to its views after create.
 */
package com.galnodor.ota.utils.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.galnodor.ota.R;

/**
 * A dialog showing a layout, built by Builder. Clicks and texts are set on the views of that
 * layout by id.
 */
public class AlertDialog extends AppCompatDialog {
    /**
     * The same helper the Builder filled; setOnClickListener on the dialog reaches the views it
     * already shows.
     */
    private final DialogViewHelper mViewHelper;

    private AlertDialog(Context context, DialogViewHelper viewHelper) {
        // The dialog's look comes from the AlertDialogStyle theme.
        super(context, R.style.AlertDialogStyle);
        this.mViewHelper = viewHelper;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        mViewHelper.setOnClickListener(viewId, listener);
    }

    public static class Builder {
        private final Context mContext;
        private DialogViewHelper mViewHelper;
        private boolean mCancelable = true;
        /**
         * Zero means no window animation is set; only addDefaultAnimation gives it a value.
         */
        private int mAnimations;
        /**
         * Width and height default to wrapping the content; either may be a pixel size or a
         * LayoutParams constant.
         */
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder addDefaultAnimation() {
            mAnimations = R.style.DialogDefaultAnimation;
            return this;
        }

        /**
         * Must come before setOnClickListener and setText, which act on this layout.
         */
        public Builder setContentView(int layoutId) {
            mViewHelper = new DialogViewHelper(mContext, layoutId);
            return this;
        }

        public Builder setContentView(View view) {
            // Builds a helper around a view the caller already has, instead of inflating a layout
            // id.
            mViewHelper = new DialogViewHelper();
            mViewHelper.setContentView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            mViewHelper.setOnClickListener(viewId, listener);
            return this;
        }

        public Builder setText(int viewId, CharSequence text) {
            mViewHelper.setText(viewId, text);
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, mViewHelper);
            // create needs a content view set earlier; without one mViewHelper is null and this
            // line throws.
            dialog.setContentView(mViewHelper.getContentView());
            dialog.setCancelable(mCancelable);
            Window window = dialog.getWindow();
            if (mAnimations != 0) {
                // The animation is applied only after addDefaultAnimation; otherwise the window
                // keeps its theme default.
                window.setWindowAnimations(mAnimations);
            }
            // The size is applied after the content view is set, so it overrides the sizes the
            // content would give the window.
            window.setLayout(mWidth, mHeight);
            return dialog;
        }
    }
}
