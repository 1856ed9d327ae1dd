/*
 * Holds one static PhotoBean list shared across the app; it stays null until setPhotoBeanList is
 * first called.
 */
package com.alvoto.fotoAlbum;

import com.alvoto.bean.PhotoBean;

import java.util.List;

public class NewlyUploadSession {

    private static List<PhotoBean> photoBeanList;

    public static List<PhotoBean> getPhotoBeanList() {
        return photoBeanList;
    }

    public static void setPhotoBeanList(List<PhotoBean> photoBeanList) {
        NewlyUploadSession.photoBeanList = photoBeanList;
    }

}
