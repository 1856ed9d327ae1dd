/*
 * Shows the profile editing dialogs and the system image picker on top of the held activity, and
 * passes the user's answers to the listener objects registered through attach. The three text
 * dialogs share one builder that fills an EditText with the starting value and hands back only a
 * trimmed, non-blank answer; name and status answers also update the given TextView at once. The
 * picker is started for a result, so the activity must pass its result to onActivityResult or
 * onGroupActivityResult, which decode the chosen image and hand it to the matching listener.
 * detach clears a listener only if it is the one registered.
 */
package com.brivano.android.mvc.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.brivano.android.mvc.user.data_model.User;

import rx.functions.Action1;

/**
 * Profile dialogs and the picture picker for the own profile (UserProfile) and the group profile
 * (GroupProfileFragment). Results go to whichever listener attach registered.
 */
public class AndroidProfileNavigator extends AndroidNavigator implements ProfileNavigator {

    /**
     * Same request code as GroupProfileFragment's own picker, so both pickers end up here.
     */
    private static final int SELECT_PHOTO = 1;

    /**
     * Receives dialog answers and own-profile picker images; set by attach and cleared by detach.
     */
    private ProfileDialogListener profileDialogListener;
    /**
     * Receives only picker images, from onGroupActivityResult; the dialogs never call it.
     */
    private GroupProfileDialogListener groupProfileDialogListener;

    public AndroidProfileNavigator(Activity activity) {
        super(activity);
    }

    @Override
    public void showInputTextDialog(@NonNull String title, @NonNull final TextView view, @NonNull final User user) {
        // The field starts with the user's current name, so pressing Save without editing sends
        // that name again, trimmed.
        showInputDialog(title, user.getName(), InputType.TYPE_CLASS_TEXT, new Action1<String>() {
            @Override
            public void call(String newName) {
                view.setText(newName);
                // The view shows the new name before the listener is called, so the screen changes
                // even before any write finishes.
                profileDialogListener.onNameSelected(newName, user);
            }
        });
    }

    @Override
    public void showRemoveDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("Remove this account?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        profileDialogListener.onRemoveSelected();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void showInputTextStatusDialog(@NonNull String title, @NonNull final TextView view, @NonNull final User user) {
        showInputDialog(title, user.getStatus(), InputType.TYPE_CLASS_TEXT, new Action1<String>() {
            @Override
            public void call(String newStatus) {
                view.setText(newStatus);
                profileDialogListener.onStatusSelected(newStatus, user);
            }
        });
    }

    @Override
    public void showInputPasswordDialog(@NonNull String title, @NonNull User user) {
        // The field starts empty and the password variation masks what is typed; the answer goes
        // to the listener and is shown in no view.
        showInputDialog(title, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, new Action1<String>() {
            @Override
            public void call(String newPassword) {
                profileDialogListener.onPasswordSelected(newPassword);
            }
        });
    }

    @Override
    public void attach(@Nullable ProfileDialogListener profileListener, @Nullable GroupProfileDialogListener groupProfileListener) {
        // Both listeners are replaced together, so passing null for one clears it;
        // ProfilePresenter passes null for the group listener.
        profileDialogListener = profileListener;
        groupProfileDialogListener = groupProfileListener;
    }

    @Override
    public void showImagePicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        activity.startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    public void detach(@Nullable ProfileDialogListener profileListener, @Nullable GroupProfileDialogListener groupProfileListener) {
        // Compared by reference: a listener is cleared only when it is the one registered, so a
        // late detach from an older screen leaves a newer listener in place.
        if (profileDialogListener == profileListener) {
            profileDialogListener = null;
        }
        if (groupProfileDialogListener == groupProfileListener) {
            groupProfileDialogListener = null;
        }
    }

    /**
     * Takes the picker result of the own profile; true when the result was the picker's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other request codes are not handled here; false tells the caller so.
        if (requestCode != SELECT_PHOTO) {
            return false;
        }
        Bitmap image = pickedImage(resultCode, data);
        // A cancelled or unreadable pick gives null and is dropped, yet the result still counts as
        // handled.
        if (image != null && profileDialogListener != null) {
            profileDialogListener.onImageSelected(image);
        }
        return true;
    }

    /**
     * Takes the picker result of the group profile; true when the result was the picker's.
     */
    public boolean onGroupActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SELECT_PHOTO) {
            return false;
        }
        Bitmap image = pickedImage(resultCode, data);
        if (image != null && groupProfileDialogListener != null) {
            groupProfileDialogListener.onImageSelected(image);
        }
        return true;
    }

    private Bitmap pickedImage(int resultCode, Intent data) {
        // Any result code other than RESULT_OK, or an Intent without a content Uri, yields no
        // image.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        try {
            // Opens the picked Uri through the ContentResolver and decodes it at full size;
            // decodeStream itself returns null when the data cannot be decoded.
            return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(data.getData()));
        } catch (Exception e) {
            // Any failure while opening or decoding is reported as no image rather than thrown.
            return null;
        }
    }

    /**
     * A text dialog filled with the current value; a blank answer changes nothing.
     */
    private void showInputDialog(String title, String current, int inputType, final Action1<String> onSave) {
        // Built for each call, so each dialog has its own field, which the Save handler reads
        // back.
        final EditText input = new EditText(activity);
        input.setInputType(inputType);
        input.setText(current);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming first makes an answer of only spaces count as blank: "  "
                        // becomes "" with length 0, and onSave is not called.
                        String text = input.getText().toString().trim();
                        if (text.length() > 0) {
                            onSave.call(text);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
