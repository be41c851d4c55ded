/*
 * Shows a progress dialog that is built lazily on the first show() or setProgress() call. It
 * appears either as a spinner with a title inside its layout or as a titled bar with counter and
 * percent text. Title, indeterminate mode and the cancel button are read only at build time, so
 * they must be set before then. A static instance backs show(Context) and destroy(), which keep at
 * most one loading dialog open through that pair, and AsyncQuery calls them around its queries.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

public class PreloaderDialog {
    /**
     * Shared instance used only by the static show(Context) and destroy(), and replaced on every
     * static show.
     */
    private static PreloaderDialog preloaderDialog;

    private final Context context;
    private ContentDialog dialog = null;
    private TextView tvCounter;
    private TextView tvPercent;
    private ProgressBar progressBar;
    private boolean indeterminate = false;
    /**
     * Set once by create(); after that, changes to title, indeterminate or showCancelButton no
     * longer affect the built dialog.
     */
    private boolean created = false;
    private String title = "";
    private boolean showCancelButton = false;
    private OnCancelListener onCancelListener;

    public PreloaderDialog(Context context) {
        this.context = context;
    }

    private void create() {
        ContentDialog.Builder builder = new ContentDialog.Builder(context);
        builder.setCancelable(false);

        if (showCancelButton) {
            builder.setPositiveButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the listener runs, and the listener receives the
                    // ContentDialog rather than this wrapper.
                    close();
                    if (onCancelListener != null) {
                        onCancelListener.onCancel(PreloaderDialog.this.dialog);
                    }
                }
            });
        }

        View view;
        // In indeterminate mode the title goes into the layout's own text view and the counter,
        // percent and bar fields stay unset, which is why setCounter and setProgress check this
        // flag.
        if (indeterminate) {
            view = LayoutInflater.from(context).inflate(R.layout.preloader_dialog_indeterminate, null);
            ((TextView) view.findViewById(R.id.TVTitle)).setText(title);
        } else {
            builder.setTitle(title);
            view = LayoutInflater.from(context).inflate(R.layout.preloader_dialog, null);
            tvCounter = (TextView) view.findViewById(R.id.TVCounter);
            tvPercent = (TextView) view.findViewById(R.id.TVPercent);
            progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar);
        }
        builder.setContentView(view);
        dialog = builder.create();
        created = true;
    }

    public void setCounter(String counter) {
        if (!indeterminate) {
            tvCounter.setText(counter);
        }
    }

    public void setProgress(long value, long max) {
        if (!created) {
            create();
        }

        if (!indeterminate) {
            // The ratio is computed in float and truncated toward zero: value 37 of max 200 gives
            // 0.185 * 100 = 18.5, shown as 18%.
            int result = (int) (((float) value / max) * 100);
            tvPercent.setText(result + "%");
            progressBar.setProgress(result);
        }
    }

    public boolean getIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show() {
        if (!created) {
            create();
        }
        dialog.show();
    }

    public void close() {
        // Any exception from dismissing is printed and not rethrown, so destroy() and the cancel
        // handler still carry on.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public boolean getShowCancelButton() {
        return showCancelButton;
    }

    public void setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public static PreloaderDialog show(Context context) {
        // Closes any dialog opened by an earlier static call before replacing it.
        destroy();
        preloaderDialog = new PreloaderDialog(context);
        preloaderDialog.setIndeterminate(true);
        preloaderDialog.setTitle(StringUtils.getString(context, "loading"));
        preloaderDialog.show();
        return preloaderDialog;
    }

    public static void destroy() {
        if (preloaderDialog != null) {
            preloaderDialog.close();
            preloaderDialog = null;
        }
    }

    public interface OnCancelListener {
        void onCancel(ContentDialog dialog);
    }
}
