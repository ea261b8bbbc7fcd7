/*
 * Base activity that registers each new instance with the app's activity manager at creation and
 * exposes itself as a protected context field.
 */
package com.galnodor.ota.basic;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galnodor.ota.OtaApp;

public class BasicActivity extends AppCompatActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        OtaApp.getActivityManager().addActivity(this);
    }
}
