/*
 * Shows a dialog whose edit field starts filled with the given text and, when the createTv view is
 * clicked, passes the edited string to the listener given through setListener. The listener is
 * read only at click time, so it may be set before or after the dialog is shown. Empty text is not
 * passed on.
 */
package bridelix.instacaptions.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import bridelix.instacaptions.InstacaptionsResources;
import bridelix.instacaptions.R;

public final class TextEditDialog extends Dialog {

    private final CharSequence text;
    /**
     * Null until setListener is called; a click before then does nothing.
     */
    private Function1<? super String, Unit> listener;

    public TextEditDialog(Context context, CharSequence text) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(text, "text");
        this.text = text;
    }

    public final void setListener(Function1<? super String, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run after super.onCreate and before the findViewById calls below, which search this
        // layout.
        setContentView(R.layout.dialog_text_edit);

        ((EditText)findViewById(InstacaptionsResources.Ids.etTextEdit)).setText(text, TextView.BufferType.EDITABLE);

        ((TextView)findViewById(InstacaptionsResources.Ids.createTv)).setOnClickListener((view) -> {
            // Looked up at click time so the listener receives the text as the user edited it, not
            // the initial value.
            EditText etTextEdit = (EditText) findViewById(InstacaptionsResources.Ids.etTextEdit);
            Intrinsics.checkExpressionValueIsNotNull(etTextEdit, "etTextEdit");
            // only hand non-empty text to the listener
            if (!Intrinsics.areEqual(etTextEdit.getText().toString(), "")) {
                Function1<? super String, Unit> listener = this.listener;
                if (listener != null) {
                    EditText etTextEdit2 = (EditText) findViewById(InstacaptionsResources.Ids.etTextEdit);
                    Intrinsics.checkExpressionValueIsNotNull(etTextEdit2, "etTextEdit");
                    listener.invoke(etTextEdit2.getText().toString());
                }
            }
        });
    }
}
