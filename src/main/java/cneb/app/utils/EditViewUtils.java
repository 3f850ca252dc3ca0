/*
 * Attaches TextWatchers that clamp numeric input in an EditText; one overload handles integer ages
 * and the other float heights, and passing -1 for either bound turns the checks off.
 * afterTextChanged parses the whole text, shows a Toast and rewrites the field when the value is
 * out of range. setText re-enters the watcher with a value that is in range, so the recursion
 * stops after one round.
 */
package cneb.app.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

public class EditViewUtils {

    /**
     * 设置年龄文本输入范围
     *
     * @param mContext
     */
    public static void setRegion(final EditText et, final Context mContext, final int min_age, final int max_age) {

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This acts only when an edit starts past the second character. For example,
                // typing the third digit of "150" has start 2; with max 120, 150 is parsed and the
                // field is reset to 120.
                if (start > 1 && min_age != -1 && max_age != -1) {
                    int number = Integer.parseInt(s.toString());
                    if (number > max_age) {
                        et.setText(String.valueOf(max_age));
                    } else if (number < min_age) {
                        String minText = String.valueOf(min_age);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An Editable never equals a String, so that check always passes; an empty field
                // parses to 0.
                if (s != null && !s.equals("") && min_age != -1 && max_age != -1) {
                    // Text that cannot be parsed leaves number at 0.
                    int number = 0;
                    try {
                        number = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {

                    }
                    if (number > max_age) {
                        Toast.makeText(mContext, "年龄不能超过" + max_age + "岁", Toast.LENGTH_SHORT).show();
                        et.setText(String.valueOf(max_age));
                    }
                    // A value below min_age that one more digit can still make valid (the first
                    // digit of an age, or an empty field read as 0) is left as it is.
                    if (number < min_age && number * 10 > max_age) {
                        // With min 18 and max 120, "1" gives 1 < 18 and 10 > 120 is false, so it
                        // is kept; "13" gives 13 < 18 and 130 > 120, so the field becomes 18.
                        Toast.makeText(mContext, "年龄不能小于" + min_age + "岁", Toast.LENGTH_SHORT).show();
                        et.setText(String.valueOf(min_age));
                    }
                }
            }
        });
    }

    /**
     * 设置身高文本输入范围
     *
     * @param mContext
     */
    public static void setRegion(final EditText et, final Context mContext, final float min_height, final float max_height) {

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same trigger as the age overload. For example, with max 2.5, typing the "8" of
                // "1.8" has start 2, and 1.8 is within range, so nothing changes.
                if (start > 1 && min_height != -1 && max_height != -1) {
                    float number = Float.parseFloat(s.toString());
                    if (number > max_height) {
                        et.setText(String.valueOf(max_height));
                    } else if (number < min_height) {
                        String minText = String.valueOf(min_height);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override    //s:变化后的所有字符
            public void afterTextChanged(Editable s) {
                if (s != null && !s.equals("") && min_height != -1 && max_height != -1) {
                    // Text that cannot be parsed leaves number at 0, which passes both checks
                    // below.
                    float number = 0;
                    try {
                        number = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {

                    }
                    if (number > max_height) {
                        Toast.makeText(mContext, "身高不能超过" + max_height + "米", Toast.LENGTH_SHORT).show();
                        et.setText(String.valueOf(max_height));
                    }
                    // The lower bound applied here is 0; min_height only takes part in the -1
                    // check above.
                    if (number < 0) {
                        Toast.makeText(mContext, "身高不能小于" + 0 + "米", Toast.LENGTH_SHORT).show();
                        et.setText(String.valueOf(0));
                    }
                }
            }
        });
    }
}
