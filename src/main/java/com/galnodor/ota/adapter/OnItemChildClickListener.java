/*
 * Callback for clicks on a view inside a list row, with its position.
 */
package com.galnodor.ota.adapter;

import android.view.View;

public interface OnItemChildClickListener {
    void onItemChildClick(View view, int position);
}
