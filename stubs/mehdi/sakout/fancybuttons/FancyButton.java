// Stand-in for fancybuttons' FancyButton: a button of one text (android:text) on a rounded background with a border of its own colour.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();
    private final int borderWidth;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        borderWidth = Math.round(density);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);

        textView = new TextView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        textView.setText(array.getText(0));
        array.recycle();
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        background.setCornerRadius(4 * density);
        background.setColor(Color.TRANSPARENT);
        background.setStroke(borderWidth, Color.BLACK);
        setBackground(background);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setBorderColor(int color) {
        background.setStroke(borderWidth, color);
    }
}
