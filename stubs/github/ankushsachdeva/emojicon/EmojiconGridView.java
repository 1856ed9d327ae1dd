// Stand-in for the Emojicon library (github.ankushsachdeva.emojicon, not served): a grid of emoji
// that reports the tapped one.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    OnEmojiconClickedListener listener;

    EmojiconGridView(Context context, final String[] emojis) {
        super(context);
        setNumColumns(8);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(24);
                return cell;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onEmojiconClicked(new Emojicon(emojis[position]));
        });
    }
}
