/*
 * Stand-in for the Material Dialogs library's MaterialDialog, whose release with
 * MaterialDialog.Builder needs support libraries that no registry here serves. It holds only
 * what DialogUtils calls and shows a plain Android dialog with the given title, icon, positive
 * button and colours.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.backgroundColor);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(builder.titleColor);
        title.setTextSize(20);
        title.setCompoundDrawablesWithIntrinsicBounds(builder.iconRes, 0, 0, 0);
        title.setCompoundDrawablePadding(padding);
        root.addView(title);

        View divider = new View(context);
        divider.setBackgroundColor(builder.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

        Button positive = new Button(context);
        positive.setText(builder.positiveText);
        positive.setTextColor(builder.widgetColor);
        positive.setBackgroundColor(Color.TRANSPARENT);
        // Clicking the positive button only dismisses the dialog here; the library also runs an
        // onPositive callback when one is given, and this stub cannot take one.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = android.view.Gravity.END;
        root.addView(positive, buttonParams);
        setContentView(root);
    }

    /**
     * Unlike the library's Builder, which also offers body content, negative and neutral buttons
     * and callbacks, this one has only these setters.
     */
    public static class Builder {
        final Context context;
        CharSequence title;
        int iconRes;
        CharSequence positiveText;
        int titleColor = Color.BLACK;
        // The colour of body text; DialogUtils sets no body, so nothing shows in it.
        int contentColor = Color.DKGRAY;
        int dividerColor = Color.LTGRAY;
        int widgetColor = Color.BLACK;
        int backgroundColor = Color.WHITE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder dividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder widgetColor(int color) {
            this.widgetColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
