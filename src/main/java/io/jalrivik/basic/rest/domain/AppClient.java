/*
 * Plain request value with no getters or setters; the constructor fixes both fields and nothing in
 * the class changes them.
 */
package io.jalrivik.basic.rest.domain;

/**
 * The app build that places a purchase, sent with each checkout: a description of the device and
 * its OS, and the app's version name.
 */
public class AppClient {

    private String platform;
    private String appVersion;

    public AppClient(String platform, String appVersion) {
        this.platform = platform;
        this.appVersion = appVersion;
    }
}
