package bridelix.instacaptions.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import b.c.a.b_2;
import b.c.b.c_2;

import bridelix.instacaptions.InstacaptionsResources;
import bridelix.instacaptions.R;

/**
 * Dialog that shows the given text in an editable field and passes the edited text to the listener
 * when the create view is tapped.
 */
public final class TextEditDialog extends Dialog {

    private final CharSequence text;
    private b_2<? super String, b.c_2> listener;

    public TextEditDialog(Context context, CharSequence text) {
        super(context);
        c_2.b(context, "context");
        c_2.b(text, "text");
        this.text = text;
    }

    public final void setListener(b_2<? super String, b.c_2> listener) {
        c_2.b(listener, "listener");
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout has to be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.dialog_text_edit);

        ((EditText)findViewById(InstacaptionsResources.Ids.etTextEdit)).setText(text, TextView.BufferType.EDITABLE);

        ((TextView)findViewById(InstacaptionsResources.Ids.createTv)).setOnClickListener((view) -> {
            EditText etTextEdit = (EditText) findViewById(InstacaptionsResources.Ids.etTextEdit);
            c_2.a(etTextEdit, "etTextEdit");
            // only hand non-empty text to the listener
            if (!c_2.a(etTextEdit.getText().toString(), "")) {
                b_2<? super String, b.c_2> listener = this.listener;
                // With no listener set, a tap does nothing, and this handler never dismisses the
                // dialog.
                if (listener != null) {
                    EditText etTextEdit2 = (EditText) findViewById(InstacaptionsResources.Ids.etTextEdit);
                    c_2.a(etTextEdit2, "etTextEdit");
                    listener.a(etTextEdit2.getText().toString());
                }
            }
        });
    }
}
