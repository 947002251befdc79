/*
 * Wraps one guide widget in a Runnable so that the widget's static update routine can run wherever
 * a Runnable is accepted.
 */
package app.dialogs;

import com.telneno.pet.assistant.views.GuideHollowWidget;

public class GuideHollowUpdater implements Runnable {

    public final GuideHollowWidget widget;

    public GuideHollowUpdater(GuideHollowWidget w) {
        this.widget = w;
    }

    @Override
    public void run() {
        GuideHollowWidget.update(widget);
    }
}
