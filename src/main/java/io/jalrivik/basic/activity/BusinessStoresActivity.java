package io.jalrivik.basic.activity;

/** Store picker: lists the business's stores to change the preferred one (shell). */
public class BusinessStoresActivity extends BaseAppCompactActivity {
}
