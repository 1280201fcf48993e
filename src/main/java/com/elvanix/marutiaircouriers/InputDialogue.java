/*
 * Activity that only shows the layout_input_dialogue layout, with no logic of its own.
 */
package com.elvanix.marutiaircouriers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class InputDialogue extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_input_dialogue);
    }
}
