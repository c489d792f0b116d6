/*
 * Shows a modal progress overlay through a HudDialog created in the constructor. setStyle picks
 * the indicator view and hands it to the dialog. The dialog reads this object's public fields when
 * it first builds its layout, and writes the built views back into them. Until that happens,
 * titleView and the other view fields are null.
 */
package app.hud;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.hud.view.DotsView;
import app.hud.view.HudContentLayout;
import app.hud.view.HudDialog;
import app.hud.view.HudStyle;
import app.hud.view.LoopSpinnerView;
import app.hud.view.ProgressBarView;
import app.hud.view.ProgressIndicator;
import app.hud.view.ProgressSink;
import app.hud.view.SpinnerImageView;

public class ProgressHud implements HudCallback {

    public boolean cancelable;
    public int animateSpeed;
    public HudDialog dialog;
    public HudContentLayout contentView;
    public Context context;
    public float cornerRadius;
    public int backgroundColor;
    public TextView messageView;
    public TextView titleView;
    public LinearLayout container;
    public FrameLayout indicatorFrame;
    public String message;

    public ProgressHud(Context context) {
        this.context = context;
        this.dialog = new HudDialog(this, context);
        // Translucent black in ARGB form, used as the fill of the rounded panel.
        this.backgroundColor = Color.parseColor("#b1000000");
        // With speed 1 a spinner waits 1000 / 12 = 83 ms per frame.
        animateSpeed = 1;
        // Given in dp; the dialog converts it to pixels when it is created.
        cornerRadius = 10f;
        setStyle(HudStyle.SPIN_INDETERMINATE);
        setStyle(HudStyle.SPIN_INDETERMINATE).setCancelable(false);
    }

    public ProgressHud setStyle(HudStyle style) {
        // Lazily built table mapping style ordinals to indicator kinds
        int[] codes = styleCodes;
        if (codes == null) {
            HudStyle.values();
            // Indexed by ordinal, so ordinal 0 gives case 1 (SpinnerImageView) and ordinal 3 gives
            // case 4 (DotsView).
            codes = new int[]{1, 2, 3, 4};
            styleCodes = codes;
        }
        View view = null;
        switch (codes[style.ordinal()]) {
            case 1:
                view = new SpinnerImageView(context);
                break;
            case 2:
                view = new ProgressBarView(context);
                break;
            case 3:
                view = new LoopSpinnerView(context);
                break;
            case 4:
                view = new DotsView(context);
                break;
            default:
                break;
        }
        // A view may fill both roles. A role the new view does not fill keeps whatever an earlier
        // call set.
        if (view != null) {
            if (view instanceof ProgressIndicator) {
                dialog.indicator = (ProgressIndicator) view;
            }
            if (view instanceof ProgressSink) {
                dialog.listener = (ProgressSink) view;
            }
            dialog.contentView = view;
        }
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public Object show() {
        // Calling it again while showing does nothing, so the dialog is shown at most once at a
        // time.
        if (!isShowing()) {
            dialog.show();
        }
        return this;
    }

    /**
     * Before the dialog is created, titleView is null, so the text is only stored here and applied
     * during onCreate.
     */
    public void setMessage(String message) {
        this.message = message;
        TextView textView = titleView;
        if (textView != null) {
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the flag; the dialog applies it once, in onCreate.
     */
    public ProgressHud setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Static, so the table is built once and shared by every instance.
     */
    public static int[] styleCodes;
}
