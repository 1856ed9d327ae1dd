// Stand-in for the Emojicon library (github.ankushsachdeva.emojicon, not served): a TextView for
// text with emoji (the platform font draws them).
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
