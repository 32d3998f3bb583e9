/*
 * Sets a TextView's text from a string resource, resource id first.
 */
package common.text;

import android.widget.TextView;

public class TextHelper {

    public static void setText(int stringRes, TextView textView) {
        textView.setText(stringRes);
    }
}
