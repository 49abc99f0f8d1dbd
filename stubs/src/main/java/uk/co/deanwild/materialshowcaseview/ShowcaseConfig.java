// Stands in for MaterialShowcaseView's ShowcaseConfig: settings a sequence gives each of its showcases.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;
    boolean renderOverNavigationBar;
    String skipText;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public boolean getRenderOverNavigationBar() {
        return renderOverNavigationBar;
    }

    public void setRenderOverNavigationBar(boolean renderOverNavigationBar) {
        this.renderOverNavigationBar = renderOverNavigationBar;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }
}
