/*
 * Formats phone number input by re-spacing the text after every edit while keeping the cursor
 * after the same count of non-space characters. The guard flag stops the replace call from
 * re-entering the formatting. Only positions 3 and 7 of the spaceless text get a space, whatever
 * the length.
 */
package cneb.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入格式化：按 3-4-4 插入空格，例如 "138 1234 5678"（使用时去掉空格）
 */
public class MyTextWatcher implements TextWatcher {
    private final EditText mEditText;
    /** 正在改写文本，避免重复进入 */
    private boolean mIsFormatting;

    public MyTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below fires afterTextChanged again; this return ends that nested call.
        if (mIsFormatting) {
            return;
        }
        String text = s.toString();
        int selection = mEditText.getSelectionEnd();
        if (selection < 0 || selection > text.length()) {
            selection = text.length();
        }
        // 光标前有几个非空格字符，格式化后光标仍放在它们之后
        int charsBeforeCursor = 0;
        for (int i = 0; i < selection; i++) {
            if (text.charAt(i) != ' ') {
                charsBeforeCursor++;
            }
        }

        // Trace: "1381234" with the cursor at 7 counts 7 characters, rebuilds as "138 1234", and
        // newSelection ends at 8, right after the last digit.
        String raw = text.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        int newSelection = 0;
        for (int i = 0; i < raw.length(); i++) {
            // Spaces go before the 4th and 8th characters, giving 3-4-4 grouping; anything after
            // the 11th character simply follows with no more spaces.
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(raw.charAt(i));
            if (i < charsBeforeCursor) {
                newSelection = sb.length();
            }
        }
        String formatted = sb.toString();
        // Text that already has this format is left alone, which also stops an endless formatting
        // loop.
        if (formatted.equals(text)) {
            return;
        }
        // The flag must stay set for the whole replace so the nested callback skips formatting.
        mIsFormatting = true;
        s.replace(0, s.length(), formatted);
        mIsFormatting = false;
        // The clamp keeps setSelection within the new text length, where an out-of-range index
        // would throw.
        if (newSelection > mEditText.getText().length()) {
            newSelection = mEditText.getText().length();
        }
        mEditText.setSelection(newSelection);
    }
}
