/*
 * Builds an about box entirely in code and shows it as a title-less dialog. The show methods
 * assemble a padded RelativeLayout with the launcher icon on the right and a vertical text column:
 * app name, version from the package manager, a separator, a developer credit with an auto-linked
 * site and, when a description is passed, a second separator and that description. Label text
 * comes from string resources, looked up by name through StringUtils or by id through R.string.
 * createViewSeparator is public, so other layouts can draw the same thin grey divider.
 */
package com.pelmerio.globallib.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelmerio.globallib.R;

import java.util.Calendar;

public class AboutDialog {
    /**
     * Opaque dark grey in ARGB, used for the name and developer lines; the version line and the
     * description do not use it.
     */
    public final static int DEFAULT_TEXT_COLOR = 0xff323232;

    public static void createViewSeparator(LinearLayout container) {
        // Adds a full-width line one pixel high; the height and the 10 top and bottom margins are
        // raw pixels, not density-independent units.
        container.addView(new View(container.getContext()) {{this.setBackgroundColor(0xffc0c0c0);}}, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1) {{this.setMargins(0, 10, 0, 10);}});
    }

    public static void show(final Context context) {
        // Same dialog, without the description block and its separator.
        show(context, null);
    }

    public static void show(final Context context, final String description) {
        // Converts 10dp to whole pixels for the screen density, e.g. 30 at a density of 3.0; the
        // cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        // Looks the launcher drawable up by name in the calling app's package, so the icon comes
        // from the host app and not from this library's R class.
        icon.setImageResource(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()));
        // Pinned to the right edge; the text column is added without rules, so it starts at the
        // top left and shares the same area.
        layout.addView(icon, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {{this.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);}});

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // One params object, full width and wrap-content height, reused by every text view in the
        // column.
        final LinearLayout.LayoutParams linearLayoutLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutLL);

        layout.addView(linearLayout);

        TextView tvAppName = new AppCompatTextView(context) {{
            this.setLayoutParams(linearLayoutLL);
            this.setTextSize(20);
            this.setTextColor(DEFAULT_TEXT_COLOR);
            this.setTypeface(null, Typeface.BOLD);
            this.setText(com.pelmerio.globallib.util.StringUtils.getString(context, "app_name"));
        }};
        linearLayout.addView(tvAppName);

        try {
            // If this lookup throws NameNotFoundException, the stack trace is printed and the
            // version line is left out of the column.
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            TextView tvAppVersion = new AppCompatTextView(context) {{
                this.setLayoutParams(linearLayoutLL);
                this.setTextSize(16);
                this.setTextColor(0xff808080);
                // The app_version string is a format template whose placeholder receives
                // versionName.
                this.setText(String.format(com.pelmerio.globallib.util.StringUtils.getString(context, "app_version"), pInfo.versionName));
            }};
            linearLayout.addView(tvAppVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createViewSeparator(linearLayout);

        TextView tvDevelopedBy = new AppCompatTextView(context) {{
            this.setLayoutParams(linearLayoutLL);
            this.setTextSize(14);
            this.setTextColor(DEFAULT_TEXT_COLOR);
            this.setTypeface(null, Typeface.BOLD);
            this.setText(com.pelmerio.globallib.util.StringUtils.getString(context, "developed_by"));
        }};
        linearLayout.addView(tvDevelopedBy);

        TextView tvDevName = new AppCompatTextView(context) {{
            this.setLayoutParams(linearLayoutLL);
            this.setTextSize(14);
            this.setTextColor(DEFAULT_TEXT_COLOR);
            this.setText(context.getString(R.string.dev_name));
        }};
        linearLayout.addView(tvDevName);

        TextView tvDevSite = new AppCompatTextView(context) {{
            this.setLayoutParams(linearLayoutLL);
            this.setTextSize(14);
            this.setLinkTextColor(0xff4a6475);
            this.setHighlightColor(0);
            this.setAutoLinkMask(Linkify.WEB_URLS);
            // The scheme is prefixed so the WEB_URLS auto-link mask recognises the site name as a
            // link; the zero highlight color hides the press highlight.
            this.setText("http://" + context.getString(R.string.dev_site));
        }};
        linearLayout.addView(tvDevSite);

        if (description != null) {
            createViewSeparator(linearLayout);

            TextView tvDescription = new AppCompatTextView(context) {{
                this.setLayoutParams(linearLayoutLL);
                this.setTextSize(14);
                // Every #CURRENT_YEAR# token becomes the device's current year from the default
                // Calendar.
                this.setText(description.replaceAll("#CURRENT_YEAR#", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
            }};
            linearLayout.addView(tvDescription);
        }

        Dialog dlg = new Dialog(context);
        // The title feature must be requested before setContentView, so this call comes first.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.content_dialog_background);
        dlg.setContentView(layout);
        dlg.show();
    }
}
