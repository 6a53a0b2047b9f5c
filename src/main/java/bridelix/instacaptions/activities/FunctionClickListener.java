package bridelix.instacaptions.activities;

import android.view.View;

import b.c.a.b_2;
import b.c.b.c_2;

// Adapts a one-argument function to a click listener.
final class FunctionClickListener implements View.OnClickListener {
    /**
     * Called with the clicked view on every click.
     */
    private final b_2 handler;

    FunctionClickListener(b_2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View it) {
        // Whatever the handler returns is not used for anything else.
        Object result = this.handler.a(it);
        c_2.a(result, "invoke(...)");
    }
}
