// Stand-in for the poly-picker library (nl.changer.polypicker, not served): lists the images of
// MediaStore in a grid, taps toggle a selection, and Done returns the chosen images as a
// Parcelable[] of Uris under "nl.changer.changer.nl.polypicker.extra.selected_image_uris"
// (RESULT_OK). Each Uri is the image's file path (Uri.parse(path)), the form the callers expect.
package nl.changer.polypicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ImagePickerActivity extends Activity {
    private static final String EXTRA_IMAGE_URIS = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";

    private final Set<Uri> selected = new LinkedHashSet<>();
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Uri> images = new ArrayList<>();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null) images.add(Uri.parse(path));
            }
            c.close();
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<Uri>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                cell.setLayoutParams(new GridView.LayoutParams(size, size));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setPadding(8, 8, 8, 8);
                Uri uri = getItem(position);
                cell.setBackgroundColor(selected.contains(uri) ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
                Glide.with(getContext()).load(new File(uri.getPath())).centerCrop().into(cell);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri uri = images.get(position);
            // The stub reads no extras from the launching intent, so any number of images can be
            // picked and a selection limit passed to the library has no effect.
            if (!selected.remove(uri)) selected.add(uri);
            view.setBackgroundColor(selected.contains(uri) ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
            done.setText("Done (" + selected.size() + ")");
        });
        done = new Button(this);
        done.setText("Done (0)");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_URIS, selected.toArray(new Parcelable[0])));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
