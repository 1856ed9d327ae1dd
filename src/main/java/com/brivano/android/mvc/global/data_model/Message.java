package com.brivano.android.mvc.global.data_model;

/**
 * A global room message; only named as a type by GlobalDatabase and GlobalService.
 */
public class Message {
}
