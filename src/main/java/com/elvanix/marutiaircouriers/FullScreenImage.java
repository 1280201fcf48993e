/*
 * Shows an image file named by the "FileName" extra in a zoomable TouchImageView inside a window
 * sized to 80% of the screen; without the extra the layout is left as it is.
 */
package com.elvanix.marutiaircouriers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class FullScreenImage extends AppCompatActivity {
    int width;
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_screen_image);
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            // For example, a 1080x1920 screen gives an 864x1536 window.
            getWindow().setLayout((int) (width * 0.8), (int) (height * 0.8));

            if(getIntent().hasExtra("FileName"))
            {
                TouchImageView touch = new TouchImageView(getApplicationContext());
                // decodeFile reads the whole file at full resolution.
                Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("FileName"));
                touch.setImageBitmap(bitmap);
                touch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                touch.setMaxZoom(4f);
                LinearLayout layout = findViewById(R.id.LayoutFullScreenImage);
                // Clears the layout's existing children so only the zoomable image is shown.
                layout.removeAllViews();
                layout.addView(touch);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
