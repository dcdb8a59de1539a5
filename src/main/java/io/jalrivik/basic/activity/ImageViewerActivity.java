/*
 * Reads parallel lists of full and thumbnail image URLs plus a start index from the intent. It
 * serves them to a ViewPager through an inner adapter that builds one ImageView per page. The
 * adapter reads the two lists from the activity's fields, so they are set before the pager is
 * given the adapter.
 */
package io.jalrivik.basic.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.ContextHelper;

import java.util.ArrayList;

/**
 * Full-screen viewer for a product's images, one page each, opened on the tapped image. Each page
 * shows the image's thumbnail until the full image has loaded.
 */
public class ImageViewerActivity extends BaseAppCompactActivity {

    private ArrayList<String> imageUrls;
    private ArrayList<String> thumbImageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        imageUrls = getIntent().getStringArrayListExtra(ContextHelper.IMAGE_VIEWER_URL_INTENT);
        thumbImageUrls = getIntent().getStringArrayListExtra(ContextHelper.IMAGE_VIEWER_THUMB_URL_INTENT);
        // Defaults to the first page when no index was passed.
        int position = getIntent().getIntExtra(ContextHelper.IMAGE_VIEWER_CLICK_POSITION_INTENT, 0);

        ViewPager imageViewerPager = findViewById(R.id.imageViewerPager);
        imageViewerPager.setAdapter(new ImagePagerAdapter());
        imageViewerPager.setCurrentItem(position);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count comes from the full-size list only; the thumbnail list may be shorter
            // or absent.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageViewerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A thumbnail is requested only when one exists at the same index, e.g. with three
            // images and two thumbnails, page 2 loads the full image alone.
            if (thumbImageUrls != null && position < thumbImageUrls.size()) {
                Glide.with(ImageViewerActivity.this).load(imageUrls.get(position))
                        .thumbnail(Glide.with(ImageViewerActivity.this).load(thumbImageUrls.get(position)))
                        .into(imageView);
            } else {
                Glide.with(ImageViewerActivity.this).load(imageUrls.get(position)).into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
