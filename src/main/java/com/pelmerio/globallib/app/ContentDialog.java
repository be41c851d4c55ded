/*
 * Builds and shows styled dialogs. The static helpers turn a button preset, an optional icon and a
 * message into a Builder. Builder.create inflates one layout, fills its header, message or content
 * area and up to three buttons, and hides every part that was not set. Each button click first
 * calls the caller's DialogInterface listener, then dismisses the dialog unless dismissOnClick was
 * turned off. The helpers turn each button into a RESULT code for one OnClickListener, while
 * showPrompt puts an EditText in the content area and keeps the dialog open until its listener
 * accepts the text.
 */
package com.pelmerio.globallib.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

/**
 * Permite a criação de novos layouts de forma dinâmica.
 */
public class ContentDialog extends Dialog {

    /**
     * Codes handed to OnClickListener.onClick. Cancel reports 0 in both places it can appear: the
     * negative slot of BUTTON_OKCANCEL and the neutral slot of BUTTON_YESNOCANCEL.
     */
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_YES = 2;
    public static final int RESULT_NO = -1;

    /**
     * Presets for btType. Any other value adds no buttons, so create hides the footer and the
     * dialog can only be closed in other ways, such as going back, since the builder leaves it
     * cancelable.
     */
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_YESNO = 2;
    public static final int BUTTON_YESNOCANCEL = 3;
    public static final int BUTTON_OKCANCEL = 4;

    protected ContentDialog(Context context) {
        super(context);
    }

    public ContentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Receives the RESULT code of the clicked button; the dialog is dismissed right after this
     * callback returns.
     */
    public interface OnClickListener {
        void onClick(int result);
    }

    /**
     * Maps btType to buttons on a new Builder and returns the created dialog, not yet shown. Each
     * DialogInterface listener ignores its arguments and forwards a fixed RESULT code, so a null
     * listener still gives buttons that simply close. An icon of 0 or less leaves the builder's
     * icon at 0, which create turns into a hidden icon view.
     */
    private static ContentDialog build(Context context, String title, int icon, String message, int btType, final OnClickListener listener) {
        ContentDialog.Builder builder = new ContentDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (icon > 0) {
            builder.setIcon(icon);
        }
        // Both OK presets put OK in the positive slot; BUTTON_OKCANCEL also adds Cancel in the
        // negative slot.
        if (btType == BUTTON_OK || btType == BUTTON_OKCANCEL) {
            builder.setPositiveButton(StringUtils.getString(context, "ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(RESULT_OK);
                    }
                }
            });
            if (btType == BUTTON_OKCANCEL) {
                builder.setNegativeButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(RESULT_CANCEL);
                        }
                    }
                });
            }
        }
        // Yes takes the positive slot and No the negative one, so BUTTON_YESNOCANCEL has to place
        // Cancel in the neutral slot.
        if (btType == BUTTON_YESNO || btType == BUTTON_YESNOCANCEL) {
            builder.setPositiveButton(StringUtils.getString(context, "yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(RESULT_YES);
                    }
                }
            });
            builder.setNegativeButton(StringUtils.getString(context, "no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(RESULT_NO);
                    }
                }
            });
            if (btType == BUTTON_YESNOCANCEL) {
                builder.setNeutralButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(RESULT_CANCEL);
                        }
                    }
                });
            }
        }
        return builder.create();
    }

    /**
     * No icon: passing 0 makes create hide the icon view.
     */
    public static void show(Context context, String title, String message, int btType, final OnClickListener event) {
        build(context, title, 0, message, btType, event).show();
    }

    /**
     * Shorthand for a single OK button with no listener, so the click only dismisses.
     */
    public static void show(Context context, String title, String message) {
        ContentDialog.show(context, title, message, ContentDialog.BUTTON_OK, null);
    }

    /**
     * The icon variants differ from show only in the drawable passed to build.
     */
    public static void showInformation(Context context, String title, String message, int btType, final OnClickListener event) {
        build(context, title, R.drawable.icon_dg_info, message, btType, event).show();
    }

    public static void showInformation(Context context, String title, String message) {
        ContentDialog.showInformation(context, title, message, ContentDialog.BUTTON_OK, null);
    }

    public static void showWarning(Context context, String title, String message, int btType, final OnClickListener event) {
        build(context, title, R.drawable.icon_dg_warning, message, btType, event).show();
    }

    public static void showWarning(Context context, String title, String message) {
        ContentDialog.showWarning(context, title, message, ContentDialog.BUTTON_OK, null);
    }

    public static void showError(Context context, String title, String message, int btType, final OnClickListener event) {
        build(context, title, R.drawable.icon_dg_error, message, btType, event).show();
    }

    public static void showError(Context context, String title, String message) {
        ContentDialog.showError(context, title, message, ContentDialog.BUTTON_OK, null);
    }

    /**
     * There is no short overload here, so btType and a listener, which may be null, are always
     * passed.
     */
    public static void showQuestion(Context context, String title, String message, int btType, final OnClickListener event) {
        build(context, title, R.drawable.icon_dg_question, message, btType, event).show();
    }

    /**
     * Called by the prompt's OK button with the trimmed, non-empty text and the field itself.
     * Returning true hides the keyboard and closes the dialog. Returning false keeps it open, for
     * example so the caller can flag the field.
     */
    public interface OnPromptListener {
        boolean onConfirm(String result, EditText editText);
    }

    /**
     * Returns the EditText so the caller can still adjust it after the dialog is shown. Cancel
     * always closes the dialog; OK closes it only when the listener accepts the value.
     */
    public static EditText showPrompt(Context context, String title, String defaultText, final OnPromptListener listener) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        ContentDialog.Builder builder = new ContentDialog.Builder(context);
        builder.setTitle(title);
        // Without this, the builder would dismiss right after the OK callback, and an empty or
        // rejected value could not keep the dialog open.
        builder.setDismissOnClick(false);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These are raw pixels, not dp. They take effect because create adds this layout with
        // addView(View), which keeps a view's own LinearLayout params.
        params.setMargins(15, 15, 15, 10);
        linearLayout.setLayoutParams(params);

        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (defaultText != null) {
            editText.setText(defaultText);
        }
        linearLayout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // No message is set, so create puts this layout in the content area.
        builder.setContentView(linearLayout);

        builder.setPositiveButton(StringUtils.getString(context, "ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Surrounding spaces are removed before the check, so "  " counts as empty:
                    // the click is ignored and the dialog stays up.
                    String value = editText.getText().toString().trim();
                    if (value.equals("")) {
                        return;
                    }
                    if (listener.onConfirm(value, editText)) {
                        // The keyboard is hidden before dismiss, while the field still has a
                        // window token.
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setNegativeButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                // Dismissed here because setDismissOnClick(false) covers this button too; the
                // prompt listener is not told about the cancel.
                dialog.dismiss();
            }
        });
        builder.create().show();

        // Força o teclado (mesmo que desligado) a ser exibido
        if (imm != null) {
            // Runs after show so the window exists. SHOW_FORCED keeps the keyboard up until it is
            // hidden explicitly, which is why both buttons hide it before closing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        return editText;
    }

    public static EditText showPrompt(Context context, String title, final OnPromptListener listener) {
        return ContentDialog.showPrompt(context, title, null, listener);
    }

    /**
     * Holds texts, icon, content and button listeners, and touches no views until create. create
     * can be called again to get another dialog from the same settings.
     */
    public static class Builder {
        private final Context context;
        private String message;
        private String title;
        private String btPositiveText;
        private String btNegativeText;
        private String btNeutralText;
        private View contentView;
        /**
         * 0 means no icon; create shows the icon view only for values above 0.
         */
        private int icon = 0;
        private boolean cancelable = true;
        /**
         * When true, every shown button dismisses the dialog after its listener runs.
         */
        private boolean dismissOnClick = true;

        /**
         * May stay null while the matching text is set; the button then only dismisses, subject to
         * dismissOnClick.
         */
        private DialogInterface.OnClickListener btPositiveOnClickListener;
        private DialogInterface.OnClickListener btNegativeOnClickListener;
        private DialogInterface.OnClickListener btNeutralOnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resid) {
            this.message = context.getString(resid);
            return this;
        }

        public Builder setTitle(int resid) {
            this.title = context.getString(resid);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(int resid) {
            this.icon = resid;
            return this;
        }

        public boolean getCancelable() {
            return cancelable;
        }

        /**
         * This setter and setDismissOnClick return nothing, so they cannot be chained like the
         * others.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public boolean getDismissOnClick() {
            return dismissOnClick;
        }

        public void setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
        }

        public Builder setPositiveButton(int resid, final DialogInterface.OnClickListener listener) {
            this.btPositiveText = context.getString(resid);
            this.btPositiveOnClickListener = listener;
            return this;
        }

        /**
         * A non-null text is what makes the button appear in create; a second call replaces both
         * the label and the listener.
         */
        public Builder setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
            this.btPositiveText = text;
            this.btPositiveOnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resid, final DialogInterface.OnClickListener listener) {
            this.btNegativeText = context.getString(resid);
            this.btNegativeOnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
            this.btNegativeText = text;
            this.btNegativeOnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resid, final DialogInterface.OnClickListener listener) {
            this.btNeutralText = context.getString(resid);
            this.btNeutralOnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, final DialogInterface.OnClickListener listener) {
            this.btNeutralText = text;
            this.btNeutralOnClickListener = listener;
            return this;
        }

        /**
         * Each call inflates a new layout and makes a new dialog, so dialogs built from the same
         * builder share no views.
         */
        public ContentDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ContentDialog dialog = new ContentDialog(context, R.style.ContentDialog);
            dialog.setCancelable(cancelable);

            View view = inflater.inflate(R.layout.content_dialog, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The icon is drawn as the view's background.
            if (icon > 0) {
                view.findViewById(R.id.IVIcon).setBackgroundResource(icon);
            } else {
                view.findViewById(R.id.IVIcon).setVisibility(View.GONE);
            }
            // A null or empty title hides the whole header view.
            if (title == null || title.equals("")) {
                view.findViewById(R.id.LLHeader).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.TVTitle)).setText(title);
            }

            // Becomes true once any of the three buttons is shown; if none is, the footer is
            // hidden.
            boolean enableBtnPanel = false;

            Button btn = view.findViewById(R.id.BTPositive);
            if (btPositiveText != null) {
                btn.setText(btPositiveText);
                // The handler reads the listener and dismissOnClick from this builder when
                // clicked, so changing the builder after create still changes how this dialog's
                // button behaves.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (btPositiveOnClickListener != null) {
                            btPositiveOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
                enableBtnPanel = true;
            } else {
                btn.setVisibility(View.GONE);
            }
            btn = view.findViewById(R.id.BTNegative);
            if (btNegativeText != null) {
                btn.setText(btNegativeText);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (btNegativeOnClickListener != null) {
                            btNegativeOnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
                enableBtnPanel = true;
            } else {
                btn.setVisibility(View.GONE);
            }
            btn = view.findViewById(R.id.BTNeutral);
            if (btNeutralText != null) {
                btn.setText(btNeutralText);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (btNeutralOnClickListener != null) {
                            btNeutralOnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
                enableBtnPanel = true;
            } else {
                btn.setVisibility(View.GONE);
            }
            if (!enableBtnPanel) {
                view.findViewById(R.id.LLFooter).setVisibility(View.GONE);
            }

            // Set content view
            if (message != null) {
                ((TextView) view.findViewById(R.id.TVMessage)).setText(message);
            } else if (contentView != null) {
                // Only reached without a message, so a set message wins and the content view is
                // ignored. The inflated children of the content area are cleared first; with
                // neither set, the layout stays as inflated.
                LinearLayout linearLayout = view.findViewById(R.id.LLContent);
                linearLayout.removeAllViews();
                linearLayout.addView(contentView);
            }
            dialog.setContentView(view);
            return dialog;
        }
    }
}
