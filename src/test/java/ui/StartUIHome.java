/*
 * Prints what a freshly created UIHome shows instead of asserting it: its title, each tab with the
 * selected one marked, and the visible text and described images inside the pager. print walks the
 * view tree depth first and skips any view that is not VISIBLE, together with all of its children.
 */
package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.dodata.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric creates UIHome from the manifest, and this prints what
 * its screen shows. Left out of the test run (see pom.xml); run it with -Dtest=StartUIHome.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUIHome {

    @Test
    public void start() {
        UIHome home = Robolectric.setupActivity(UIHome.class);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + home.getTitle());
        ActionBar bar = home.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab: " + bar.getTabAt(i).getText() + (i == bar.getSelectedNavigationIndex() ? " (shown)" : ""));
        }
        print(home.findViewById(R.id.pager));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed and not descended into, and an ImageView is printed only
        // when it has a content description. An empty TextView prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
