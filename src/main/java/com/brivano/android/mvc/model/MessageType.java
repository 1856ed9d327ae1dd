/*
 * Lists message kinds: text, or pictures with one to three items.
 */
package com.brivano.android.mvc.model;

public enum MessageType {
    TEXT,
    PICTURE_1ITEM,
    PICTURE_2ITEM,
    PICTURE_3ITEM

}
