/*
 * Shows the notification dialog layout and does nothing else; all of its content comes from
 * layout_dialog_disp_notification.
 */
package com.elvanix.marutiaircouriers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DialogDispNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_disp_notification);
    }
}
