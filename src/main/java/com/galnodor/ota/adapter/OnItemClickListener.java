/*
 * Callback for a click on a whole list row, with its position.
 */
package com.galnodor.ota.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
