package com.brivano.android.mvc.global.data_model;

/**
 * The global room's chat; only named as a type by GlobalDatabase and GlobalService.
 */
public class Chat {
}
