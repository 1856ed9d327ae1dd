package com.brivano.android.mvc.util;

/**
 * Firebase record at PROD/version_latest/, e.g. versionCode "1.2.9".
 */
public class BrivanoVersion {

    private String versionCode;

    public BrivanoVersion() { // required by Firebase
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
