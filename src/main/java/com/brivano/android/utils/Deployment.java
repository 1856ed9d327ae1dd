/*
 * Reports the deployment mode, which is fixed to the production value.
 */
package com.brivano.android.utils;

public class Deployment {
    private static String TYPE = BrivanoConstants.DEPLOY_PROD;

    public static String getType(){
        return TYPE;
    }
}
