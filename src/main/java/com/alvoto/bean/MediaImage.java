/*
 * Declares one method through which media items report an int kind code.
 */
package com.alvoto.bean;

public interface MediaImage {
    int getType();
}
