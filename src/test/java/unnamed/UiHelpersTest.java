/*
 * Checks two UI helpers under Robolectric: the dialog and toast from DialogUtils, and
 * LoadingViewController switching between a container, a spinner and a message view. The dialog
 * test walks the shown dialog's view tree with texts and records the class name and text of each
 * text view in tree order. The controller is driven directly on views built in code, with no
 * layout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Walks depth first and records each parent before its children; Button extends TextView, so a
     * button is recorded under its own class name, as in "Button:OK".
     */
    private static void texts(View view, ArrayList<String> found) {
        if (view instanceof TextView) found.add(view.getClass().getSimpleName() + ":" + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void dialogShowsTheMessageAsTitleWithTheButton() {
        DialogUtils.showDialog(activity, "Download finished", "OK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        ArrayList<String> found = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), found);
        // The list holds exactly the title and the button, so the message given to showDialog
        // appears as the title and no other text view is shown.
        assertEquals("[TextView:Download finished, Button:OK]", found.toString());

        DialogUtils.showToast(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingViewSwitchesBetweenSpinnerAndMessage() {
        RelativeLayout container = new RelativeLayout(activity);
        AVLoadingIndicatorView spinner = new AVLoadingIndicatorView(activity);
        TextView message = new TextView(activity);
        LoadingViewController controller = new LoadingViewController(activity, container, spinner, message);

        controller.showLoading();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, message.getVisibility());

        controller.showMessage("Nothing found");
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());
        // A null message leaves the previous text in place.
        controller.showMessage(null);
        assertEquals("Nothing found", message.getText().toString());

        controller.hideLoading();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, message.getVisibility());

        // With a null context, showMessage changes nothing: the container stays GONE and the text
        // stays as it was.
        LoadingViewController noContext = new LoadingViewController(null, container, spinner, message);
        noContext.showMessage("Offline");
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("Nothing found", message.getText().toString());
    }
}
