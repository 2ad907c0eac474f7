// Stand-in for the CircleMenuView library: the served version (0.3.2) needs a material library
// that is not served and lacks openMenu(Handler), which this app calls. Written from this app's
// calls and layouts only; the buttons sit in rows of three above the menu button, without
// animations.
package com.ramotion.circlemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Reads its buttons from the layout attributes button_icons (drawable array) and button_colors
 * (colour array); icon_menu, icon_close and icon_color style the menu button, which opens and
 * closes the menu.
 */
public class CircleMenuView extends FrameLayout {

    /**
     * Empty callbacks; override the ones needed.
     */
    public static class EventListener {
        public void onMenuOpenAnimationStart(CircleMenuView view) {
        }

        public void onMenuOpenAnimationEnd(CircleMenuView view) {
        }

        public void onMenuCloseAnimationStart(CircleMenuView view) {
        }

        public void onMenuCloseAnimationEnd(CircleMenuView view) {
        }

        public void onButtonClickAnimationStart(CircleMenuView view, int buttonIndex) {
        }

        public void onButtonClickAnimationEnd(CircleMenuView view, int buttonIndex) {
        }
    }

    private LinearLayout buttonsLayout;
    private ImageButton menuButton;
    private int iconMenu;
    private int iconClose;
    private boolean open = false;
    private EventListener listener;

    public CircleMenuView(Context context) {
        this(context, null);
    }

    public CircleMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = size / 8;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleMenuView, defStyleAttr, 0);
        int iconsId = a.getResourceId(R.styleable.CircleMenuView_button_icons, 0);
        int colorsId = a.getResourceId(R.styleable.CircleMenuView_button_colors, 0);
        iconMenu = a.getResourceId(R.styleable.CircleMenuView_icon_menu, android.R.drawable.ic_menu_more);
        iconClose = a.getResourceId(R.styleable.CircleMenuView_icon_close, android.R.drawable.ic_menu_close_clear_cancel);
        int iconColor = a.getColor(R.styleable.CircleMenuView_icon_color, Color.GRAY);
        a.recycle();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        buttonsLayout.setVisibility(View.GONE);
        layout.addView(buttonsLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (iconsId != 0) {
            TypedArray icons = getResources().obtainTypedArray(iconsId);
            TypedArray colors = colorsId != 0 ? getResources().obtainTypedArray(colorsId) : null;
            LinearLayout row = null;
            for (int i = 0; i < icons.length(); i++) {
                if (i % 3 == 0) {
                    row = new LinearLayout(context);
                    row.setGravity(Gravity.CENTER_HORIZONTAL);
                    buttonsLayout.addView(row);
                }
                int color = colors != null ? colors.getColor(i, Color.GRAY) : Color.GRAY;
                ImageButton button = makeButton(context, icons.getResourceId(i, 0), color);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Both callbacks fire straight after each other on the click, while
                            // the library calls them around its button click animation.
                            listener.onButtonClickAnimationStart(CircleMenuView.this, index);
                            listener.onButtonClickAnimationEnd(CircleMenuView.this, index);
                        }
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                row.addView(button, lp);
            }
            icons.recycle();
            if (colors != null) {
                colors.recycle();
            }
        }

        menuButton = makeButton(context, iconMenu, iconColor);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showButtons(!open);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(margin, margin, margin, margin);
        layout.addView(menuButton, lp);
    }

    private static ImageButton makeButton(Context context, int icon, int color) {
        ImageButton button = new ImageButton(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        button.setBackground(background);
        button.setImageResource(icon);
        return button;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setIconClose(int iconClose) {
        this.iconClose = iconClose;
        if (open) {
            menuButton.setImageResource(iconClose);
        }
    }

    /**
     * Shows the buttons at once; the handler is not needed for that.
     */
    public void openMenu(Handler handler) {
        showButtons(true);
    }

    /**
     * Opening and closing here call none of the listener's menu open or close callbacks, which the
     * library calls around its menu animations.
     */
    private void showButtons(boolean show) {
        open = show;
        buttonsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        menuButton.setImageResource(show ? iconClose : iconMenu);
    }
}
