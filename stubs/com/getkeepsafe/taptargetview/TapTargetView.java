// Stand-in for TapTargetView (served only as an AndroidX build): a layer over the activity that
// rings the target with a circle, shows the title and description, and reports a tap.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

public class TapTargetView extends View {

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    private final TapTarget target;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        // Any tap anywhere on this full-screen layer counts as a target click, while the real view
        // tells a tap on the target from one outside it.
        setOnClickListener(v -> listener.onTargetClick(this));
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dismiss(boolean tappedTarget) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] at = new int[2];
        target.view.getLocationInWindow(at);
        float cx = at[0] + target.view.getWidth() / 2f, cy = at[1] + target.view.getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(getContext(), target.outerCircleColor));
        paint.setAlpha(230);
        canvas.drawCircle(cx, cy, target.targetRadius * density * 3, paint);
        paint.setColor(ContextCompat.getColor(getContext(), target.textColor));
        paint.setTextSize(20 * density);
        canvas.drawText(target.title, 16 * density, cy - target.targetRadius * density * 3, paint);
        canvas.drawText(target.description, 16 * density, cy + target.targetRadius * density * 3 + 24 * density, paint);
    }
}
