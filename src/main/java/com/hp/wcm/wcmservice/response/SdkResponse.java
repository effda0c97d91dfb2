/*
 * Carries one flag saying whether an Android SDK is valid; it reads false until set.
 */
package com.hp.wcm.wcmservice.response;

public class SdkResponse {

    private boolean validAndroidSdk;

    public boolean isValidAndroidSdk() {
        return validAndroidSdk;
    }

    public void setValidAndroidSdk(boolean validAndroidSdk) {
        this.validAndroidSdk = validAndroidSdk;
    }

}
