/*
 * Shows the branch user screen by inflating its layout, with no further behavior.
 */
package com.elvanix.marutiaircouriers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BranchUser extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branchuser);
    }
}
