// Stand-in for the Emojicon library (github.ankushsachdeva.emojicon, not served): an EditText for
// text with emoji (the platform font draws them).
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
