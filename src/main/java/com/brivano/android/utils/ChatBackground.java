/*
 * Shows the chat wallpaper in an ImageView. setBackground asks WallpaperDAO for the stored path of
 * the chat wallpaper type and decodes that file, or shows the bundled background drawable when no
 * path is stored. resetDefault deletes that stored entry and shows the same bundled drawable. Both
 * methods use the same type string, so the two must stay identical for a reset to affect what
 * setBackground loads.
 */
package com.brivano.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.brivano.android.R;
import com.brivano.android.mvc.conversation.database.WallpaperDAO;

import java.io.File;
import java.io.InputStream;

public class ChatBackground {
    /**
     * An exception while opening or reading the file, such as a deleted image, is only printed, so
     * the view keeps whatever it showed before.
     */
    public static void setBackground(ImageView imgView, Context ctx){
        try{

            WallpaperDAO walpaperDAO = new WallpaperDAO(ctx);
            String path = walpaperDAO.getPath("WALPAPER_TYPE_CHAT");
            if(path!=null){
                File f = new File(path);
                Uri fileUri = Uri.fromFile(f);
                InputStream imageStream = ctx.getContentResolver().openInputStream(fileUri);
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                BitmapDrawable ob = new BitmapDrawable(selectedImage);
                imgView.setImageBitmap(selectedImage);
            }
            else{
                Drawable d = ctx.getResources().getDrawable(R.drawable.background);

                imgView.setImageDrawable(d);
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void resetDefault(ImageView imgView, Context ctx){
        WallpaperDAO walpaperDAO = new WallpaperDAO(ctx);
        // Deleting the entry first means a later setBackground also finds no path and falls back
        // to the default.
        walpaperDAO.deleteWallpaper("WALPAPER_TYPE_CHAT");
        Drawable d = ctx.getResources().getDrawable(R.drawable.background);
        imgView.setImageDrawable(d);
    }
}
