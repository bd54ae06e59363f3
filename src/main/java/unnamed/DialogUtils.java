/*
 * Two static helpers for brief user feedback: a modal Material dialog that has a title, an icon
 * and one positive button, and a short Toast. Both need a Context that can show UI, and neither
 * returns a handle to what it shows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalletia.musikblackpinkmp3.R;

public class DialogUtils {
    public static void showDialog(Context context, String message, String buttonText){
        new MaterialDialog.Builder(context)
                .title(message)
                .iconRes(R.drawable.ic_launcher)
                .positiveText(buttonText)
                .titleColor(Color.WHITE)
                .contentColor(Color.DKGRAY)
                .dividerColor(Color.BLACK)
                .widgetColor(Color.WHITE)
                .backgroundColor(Color.GRAY)
                .show();
    }

    public static void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
