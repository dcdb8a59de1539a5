package io.jalrivik.basic.activity;

/** Full-screen viewer for a product's images (shell). */
public class ImageViewerActivity extends BaseAppCompactActivity {
}
