package info.ralletec.inmusic.subtitle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the subtitle views of the lines fetched so far and shows each one while the play time is
 * inside its span.
 */
public class SubtitleController {
    private final List<SubtitleView> views = new ArrayList<SubtitleView>();

    public void AddView(SubtitleView view) {
        views.add(view);
    }

    /** Shows the views whose span holds ts, hides those still to come and destroys the past ones. */
    public void setCurrTS(int ts) {
        Iterator<SubtitleView> it = views.iterator();
        while (it.hasNext()) {
            SubtitleView view = it.next();
            // The end is exclusive and the start inclusive: at ts equal to the end, the view is
            // destroyed.
            if (ts >= view.getEndTS()) {
                view.Destroy();
                // Removing through the iterator keeps the loop valid; views.remove here would
                // throw ConcurrentModificationException.
                it.remove();
            } else if (ts >= view.getStartTS()) {
                view.Display();
            } else {
                view.Hide();
            }
        }
    }

    /** Destroys every view. */
    public void Clean() {
        for (SubtitleView view : views) {
            view.Destroy();
        }
        views.clear();
    }
}
