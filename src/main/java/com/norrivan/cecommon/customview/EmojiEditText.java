/*
 * Builds a token from the emoji's Name and, when the shared EmojiHandler map holds a bitmap under
 * that name, covers the whole token with a 24dp image span. The token then replaces the current
 * selection, or is inserted at the cursor when nothing is selected.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.norrivan.cecommon.data.Emoji;
import com.norrivan.cecommon.utils.EmojiHandler;
import com.norrivan.cecommon.utils.ViewUtil;

/**
 * An EditText that inserts an emoji as its [name] token, drawn with the emoji's loaded image.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void insertIcon(Context context, Emoji emoji) {
        SpannableString token = new SpannableString(emoji.Name);
        Bitmap bitmap = EmojiHandler.getInstance().getEmojiMapAndList().emojiHashMap.get(emoji.Name);
        // Without a bitmap the name is inserted as plain text, so the token still reaches the
        // field.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            int size = ViewUtil.dpToPx(context, 24);
            drawable.setBounds(0, 0, size, size);
            token.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Selection offsets are -1 when there is no selection, so clamping to 0 inserts at the
        // start; min and max order a selection made backwards, e.g. start 7 and end 3 replace
        // 3..7.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), token);
    }
}
