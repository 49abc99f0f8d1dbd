// Stands in for MaterialShowcaseView's MaterialShowcaseSequence: shows its showcases one after another.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;
import java.util.ArrayDeque;

public class MaterialShowcaseSequence {

    private final Activity activity;
    private final ArrayDeque<MaterialShowcaseView> queue = new ArrayDeque<>();
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public ShowcaseConfig getConfig() {
        return config;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        return addSequenceItem(targetView, "", content, dismissText);
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String title, String content, String dismissText) {
        MaterialShowcaseView view = new MaterialShowcaseView.Builder(activity)
                .setTarget(targetView).setContentText(content).setDismissText(dismissText).setSequence(true).build();
        view.title = title;
        return addSequenceItem(view);
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        queue.add(view);
        return this;
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        MaterialShowcaseView next = queue.poll();
        if (next == null) return;
        // The config is read as each showcase is shown, so one set after its items were added
        // still applies; the library copies the config onto each item when it is added.
        if (config != null) {
            next.delay = config.delay;
            next.renderOverNavigationBar |= config.renderOverNavigationBar;
            next.skipText = config.skipText;
        }
        next.show(activity, this::showNext, queue::clear);
    }
}
