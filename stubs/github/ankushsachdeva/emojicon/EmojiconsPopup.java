// Stand-in for the Emojicon library (github.ankushsachdeva.emojicon, not served): a popup over the
// soft keyboard with a grid of emoji and a backspace key. setSizeForSoftKeyboard() watches the root
// view's visible frame to tell when the keyboard opens or closes and how high it is.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {
    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private final View rootView;
    private final EmojiconGridView grid;
    private OnSoftKeyboardOpenCloseListener keyboardListener;
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private boolean keyboardOpen;
    private boolean pendingOpen;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        // This stub offers a single grid of 48 consecutive code points, where the library's popup
        // has several category pages and a recents page.
        String[] emojis = new String[48];
        for (int i = 0; i < emojis.length; i++) {
            emojis[i] = new String(Character.toChars(0x1F600 + i));
        }
        grid = new EmojiconGridView(context, emojis);
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setGravity(Gravity.END);
        backspace.setPadding(0, 0, 24, 0);
        // Each tap fires the listener once; the library's backspace key keeps deleting while it is
        // held down.
        backspace.setOnClickListener(v -> {
            if (backspaceListener != null) backspaceListener.onEmojiconBackspaceClicked(v);
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(backspace);
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (250 * context.getResources().getDisplayMetrics().density));
    }

    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int keyboardHeight = rootView.getRootView().getHeight() - visible.bottom;
            if (keyboardHeight > 100 * rootView.getResources().getDisplayMetrics().density) {
                setHeight(keyboardHeight);
                if (!keyboardOpen) {
                    keyboardOpen = true;
                    if (keyboardListener != null) keyboardListener.onKeyboardOpen(keyboardHeight);
                }
                if (pendingOpen) {
                    pendingOpen = false;
                    showAtBottom();
                }
            } else if (keyboardOpen) {
                keyboardOpen = false;
                if (keyboardListener != null) keyboardListener.onKeyboardClose();
            }
        });
    }

    public boolean isKeyBoardOpen() {
        return keyboardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void showAtBottomPending() {
        if (keyboardOpen) showAtBottom();
        else pendingOpen = true;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        keyboardListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        grid.listener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }
}
