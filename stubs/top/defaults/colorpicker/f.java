// Stand-in for a colour picker popup library, which no registry here serves: a popup with a
// strip of hues, OK and cancel, written from this app's calls alone.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class f {
    /** Told of each colour touched on the strip, and of the colour picked with OK. */
    public interface b_2 {
        void a(int color, boolean fromUser);

        void a(int color);
    }

    /** Builds the popup. The three flags are taken and not used here. */
    public static class a_2 {
        private final Context context;
        private int initialColor = Color.WHITE;
        private String cancelText = "Cancel";

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        public a_2 a(boolean flag) {
            return this;
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public a_2 c(boolean flag) {
            return this;
        }

        public a_2 a(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }

    private final a_2 builder;
    private int color;

    private f(a_2 builder) {
        this.builder = builder;
        this.color = builder.initialColor;
    }

    /** Shows the popup over parent; OK hands the colour to the observer, cancel hands nothing. */
    public void a(View parent, final b_2 observer) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.DKGRAY);
        final PopupWindow popup = new PopupWindow(layout, (int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        View strip = new View(context) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                int[] hues = new int[7];
                for (int i = 0; i < hues.length; i++) {
                    hues[i] = Color.HSVToColor(new float[] {60F * i, 1F, 1F});
                }
                paint.setShader(new LinearGradient(0F, 0F, getWidth(), 0F, hues, null, Shader.TileMode.CLAMP));
                canvas.drawRect(0F, 0F, getWidth(), getHeight(), paint);
            }

            // the hue follows the finger, from red at the left edge round to red at the right
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                float fraction = Math.max(0F, Math.min(1F, event.getX() / getWidth()));
                color = Color.HSVToColor(new float[] {360F * fraction % 360F, 1F, 1F});
                observer.a(color, true);
                return true;
            }
        };
        layout.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(view -> {
            observer.a(color);
            popup.dismiss();
        });
        layout.addView(ok);
        Button cancel = new Button(context);
        cancel.setText(builder.cancelText);
        cancel.setOnClickListener(view -> popup.dismiss());
        layout.addView(cancel);

        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
