// Stand-in for the like-heart layout (like.animation.PeriscopeLayout), which no registry serves: each heart
// starts at the bottom, floats up and fades, and is removed when its animation ends.
package like.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PeriscopeLayout extends RelativeLayout {

    private static final int HEART_COLOR = 0xFFE91E63;
    private static final int HEART_SIZE_DP = 24;
    private static final long FLOAT_DURATION_MS = 1500;

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(HEART_COLOR);
        heart.setImageDrawable(shape);
        int size = (int) (HEART_SIZE_DP * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(heart,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -Math.max(getHeight() - size, 0)),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        animation.setDuration(FLOAT_DURATION_MS);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                removeView(heart);
            }
        });
        animation.start();
    }
}
