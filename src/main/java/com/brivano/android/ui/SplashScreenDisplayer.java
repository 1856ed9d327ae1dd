/*
 * Single-method contract letting a splash view hide its content.
 */
package com.brivano.android.ui;

public interface SplashScreenDisplayer {
    void removeDisplay();
}
