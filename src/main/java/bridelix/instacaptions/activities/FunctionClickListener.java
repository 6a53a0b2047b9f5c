/*
 * Lets a Kotlin Function1 act as a View.OnClickListener by passing the clicked view to it.
 */
package bridelix.instacaptions.activities;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Adapts a one-argument function to a click listener.
final class FunctionClickListener implements View.OnClickListener {
    private final Function1 handler;

    FunctionClickListener(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View it) {
        // The handler must return a non-null value, such as Unit.INSTANCE; a null result makes
        // this check throw.
        Object result = this.handler.invoke(it);
        Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
    }
}
