package io.jalrivik.basic.activity;

/** Verifies the user's mobile number before a purchase (shell). */
public class MobileNumberVerificationActivity extends BaseAppCompactActivity {
}
