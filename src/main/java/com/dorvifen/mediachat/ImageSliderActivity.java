/*
 * Full-screen image pager. It reads a JSON array of image URLs from the "URL" intent extra, fills
 * a SlidingImagesAdapter with them and opens at the "Index" extra. Tapping the toolbar title runs
 * CloseSliderClickListener.
 */
package com.dorvifen.mediachat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageSliderActivity extends AppCompatActivity {

    private ViewPager pager;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_slider);

        pager = (ViewPager) findViewById(R.id.pager);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        // Raises the title above its sibling views so it stays visible and can receive taps.
        titleView.bringToFront();

        titleView.setOnClickListener(new CloseSliderClickListener(this));

        try {
            Bundle extras = getIntent().getExtras();
            // Without extras, no adapter is set and the pager stays empty.
            if (extras != null) {

                String imageType = extras.getString("Type");
                JSONArray imagesUrl = new JSONArray(getIntent().getStringExtra("URL"));
                // getInt returns 0 when "Index" is missing, so the first image is shown.
                int imageIndex = extras.getInt("Index");


                for (int i = 0; i < imagesUrl.length(); i++) {

                    // String.valueOf also turns non-string array entries into text.
                    String url = String.valueOf(imagesUrl.get(i));
                    imageUrls.add(url);

                }

                pager.setAdapter(new SlidingImagesAdapter(ImageSliderActivity.this, imageUrls));
                pager.setCurrentItem(imageIndex);
            }

        } catch (JSONException e) {
            // Malformed JSON in "URL" is only logged, and the pager is left without an adapter.
            e.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

    }


}
