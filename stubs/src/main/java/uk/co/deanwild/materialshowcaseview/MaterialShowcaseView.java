// Stands in for MaterialShowcaseView: a translucent full-window overlay with a text, a dismiss button and,
// in a sequence, a skip button.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseView extends FrameLayout {

    String title = "";
    String contentText = "";
    String dismissText = "";
    String skipText;
    View target;
    boolean renderOverNavigationBar;
    boolean sequence;
    long delay;
    private final List<IShowcaseListener> listeners = new ArrayList<>();

    MaterialShowcaseView(Activity activity) {
        super(activity);
    }

    void show(Activity activity, Runnable onDismiss, Runnable onSkip) {
        // The overlay appears at once when the delay ends, with no fade-in, unlike the library,
        // which fades its showcases in by default.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A flat translucent colour covers the whole window, target included, unlike the
            // library, which leaves a shape around the target clear.
            setBackgroundColor(0xCC000000);
            setClickable(true);
            LinearLayout panel = new LinearLayout(getContext());
            panel.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (24 * getResources().getDisplayMetrics().density);
            panel.setPadding(pad, pad, pad, pad);
            for (String text : new String[]{title, contentText}) {
                if (text == null || text.isEmpty()) continue;
                TextView tv = new TextView(getContext());
                tv.setText(text);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(18);
                panel.addView(tv);
            }
            addButton(panel, dismissText, onDismiss);
            if (sequence && skipText != null && !skipText.isEmpty()) addButton(panel, skipText, onSkip);
            // The text goes to the half of the window away from the target.
            int[] at = new int[2];
            if (target != null) target.getLocationInWindow(at);
            int half = activity.getWindow().getDecorView().getHeight() / 2;
            boolean targetHigh = target == null || at[1] + target.getHeight() / 2 < half;
            addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, targetHigh ? Gravity.BOTTOM : Gravity.TOP));
            ViewGroup host = renderOverNavigationBar ? (ViewGroup) activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
            host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            for (IShowcaseListener l : listeners) l.onShowcaseDisplayed(this);
        }, delay);
    }

    private void addButton(LinearLayout panel, String text, Runnable then) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // The overlay is removed at once, with no fade-out, unlike the library, which animates
            // it away by default.
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            for (IShowcaseListener l : listeners) l.onShowcaseDismissed(this);
            if (then != null) then.run();
        });
        panel.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setContentText(CharSequence text) {
            view.contentText = String.valueOf(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissText = String.valueOf(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder renderOverNavigationBar() {
            view.renderOverNavigationBar = true;
            return this;
        }

        public Builder setSequence(boolean sequence) {
            view.sequence = sequence;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            view.listeners.add(listener);
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
