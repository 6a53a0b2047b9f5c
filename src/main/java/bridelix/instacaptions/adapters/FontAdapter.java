/*
 * Binds a list of FontSpec entries to rows that each show a font's base name drawn in that font,
 * and reports a tapped entry to an OnFontClickListener. The list is first the one given to the
 * constructor; setFonts replaces it whole and refreshes every row. RecyclerView's
 * onCreateViewHolder and onBindViewHolder pass their work to the typed createFontViewHolder and
 * bindViewHolder.
 */
package bridelix.instacaptions.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import bridelix.instacaptions.R;
import bridelix.instacaptions.fonts.FontSpec;

public final class FontAdapter extends RecyclerView.Adapter {
    private final OnFontClickListener listener;
    /**
     * Held by reference, not copied; setFonts swaps it for another list.
     */
    private ArrayList<FontSpec> fonts;

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createFontViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createFontViewHolder.
        bindViewHolder((FontViewHolder) holder, position);
    }

    public final void setFonts(ArrayList<FontSpec> newFonts) {
        Intrinsics.checkParameterIsNotNull(newFonts, "newFonts");
        this.fonts = newFonts;
        // A full refresh is used because the new list may differ in length and order.
        notifyDataSetChanged();
    }

    public void bindViewHolder(final FontViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TextView tvFontSample = holder.getTvFontSample();
        Intrinsics.checkExpressionValueIsNotNull(tvFontSample, "holder.tvFontSample");
        // The label shows the font's base name in that same font, so each row previews itself.
        tvFontSample.setTypeface(fonts.get(position).getTypeface());
        TextView tvFontSample2 = holder.getTvFontSample();
        Intrinsics.checkExpressionValueIsNotNull(tvFontSample2, "holder.tvFontSample");
        tvFontSample2.setText(fonts.get(position).getBaseName());
        // A new listener is set on every bind and replaces the one from the row's earlier use.
        holder.getFontContainer().setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnFontClickListener fontListener = FontAdapter.this.listener;
                // The list is read when the row is tapped, at the position given when the row was
                // bound.
                ArrayList<FontSpec> fontList = FontAdapter.this.fonts;
                Intrinsics.checkExpressionValueIsNotNull(fontList.get(position), "fonts[position]");
                fontListener.onFontClick(fontList.get(position));
            }
        });
    }

    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflated without attaching it to the parent, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new FontViewHolder(view);
    }

    public FontAdapter(ArrayList<FontSpec> fontsList, OnFontClickListener fontsListener) {
        super();
        Intrinsics.checkParameterIsNotNull(fontsList, "fontsList");
        Intrinsics.checkParameterIsNotNull(fontsListener, "fontsListener");
        this.fonts = fontsList;
        this.listener = fontsListener;
    }

    /**
     * Implemented by the screen that owns the adapter; it receives the FontSpec of the tapped row.
     */
    public interface OnFontClickListener {
        void onFontClick(FontSpec font);
    }

    public static final class FontViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvFontSample;
        private final ConstraintLayout fontContainer;

        public final TextView getTvFontSample() {
            return this.tvFontSample;
        }

        public final ConstraintLayout getFontContainer() {
            return this.fontContainer;
        }

        /**
         * Finds both child views once, so binding does no view searches.
         */
        public FontViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            tvFontSample = (TextView) view.findViewById(R.id.tvFontSample);
            fontContainer = (ConstraintLayout) view.findViewById(R.id.fontContainer);
        }
    }
}
