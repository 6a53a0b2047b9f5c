/*
 * A TextView subclass whose only constructor is the inflation one, so it can be declared in XML
 * layouts.
 */
package bridelix.instacaptions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The editor's caption.
 */
public class CustomTextView extends TextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
