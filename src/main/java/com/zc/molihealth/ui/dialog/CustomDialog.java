/*
 * Builds a two-button message dialog. DialogBuilder collects a title, a body, and text plus
 * listener for each button. The body is one of a message, a ready-made view or a content provider.
 * create inflates dialog_normal, fills it in, hides any button without text, and returns a themed
 * CustomDialog. A button listener receives the dialog and the matching DialogInterface button
 * constant. No code here dismisses the dialog on a click. The text-colour setters work on the
 * inflated view, so they are only usable after create.
 */
package com.zc.molihealth.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

/**
 * Adds only constructors to Dialog; all layout work happens in DialogBuilder.create.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class DialogBuilder {

        private Context context;
        private String title;
        private String message;
        private DialogContentProvider contentProvider;

        private String negativeText, positiveText;
        /**
         * OnClickListener here is DialogInterface.OnClickListener, inherited through Dialog, which
         * is why the handlers below pass the dialog and a button constant.
         */
        private OnClickListener negativeListener, positiveListener;

        /**
         * Null until create runs; create assigns a new inflated view on each call.
         */
        private View dialogView;
        private View contentView;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns the builder so calls can be chained before create.
         */
        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int messageResId) {
            // getText returns a CharSequence, and the cast to String succeeds only for unstyled
            // string resources. A styled resource throws ClassCastException here and in the other
            // resource setters.
            message = (String) context.getText(messageResId);
            return this;
        }

        public DialogBuilder setTitle(int titleResId) {
            this.title = (String) context.getText(titleResId);
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }


        public DialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public DialogBuilder setContentProvider(DialogContentProvider provider) {
            this.contentProvider = provider;
            return this;
        }

        public DialogBuilder setPositiveButton(int positiveButtonResId,
                                               OnClickListener listener) {
            positiveText = (String) context.getText(positiveButtonResId);
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(String text,
                                               OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int negativeButtonResId,
                                               OnClickListener listener) {
            negativeText = (String) context.getText(negativeButtonResId);
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String text,
                                               OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Must be called after create, because dialogView is null until then. The colour applies
         * only to the view of the most recent create.
         */
        public void setPositiveTextColor(int color) {
            ((Button) dialogView.findViewById(R.id.positiveButton)).setTextColor(color);
        }

        public void setNegativeTextColor(int color) {
            ((Button) dialogView.findViewById(R.id.negativeButton)).setTextColor(color);
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            dialogView = inflater.inflate(R.layout.dialog_normal, null);

            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) dialogView.findViewById(R.id.title)).setText(title);
            // set the confirm button
            if (positiveText != null) {
                ((Button) dialogView.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // With text but no listener, the button is shown but a tap on it runs no handler.
                if (positiveListener != null) {
                    ((Button) dialogView.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives the dialog and BUTTON_POSITIVE.
                                    // Closing the dialog is left to the listener.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no positive  button text is set, remove the button
                dialogView.findViewById(R.id.positiveButton)
                        .setVisibility(View.GONE);
            }
            // set the cancel button

            if (negativeText != null) {
                ((Button) dialogView.findViewById(R.id.negativeButton))
                        .setText(negativeText);

                if (negativeListener != null) {
                    ((Button) dialogView.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }

            } else {
                // if no negative  button text is set, remove the button
                dialogView.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

            // If either button is hidden, both get the single-button selector background, so the
            // one visible button takes that style. For example, setting only positive text hides
            // the negative button and triggers this branch.
            if (dialogView.findViewById(R.id.negativeButton).getVisibility() == View.GONE
                    || dialogView.findViewById(R.id.positiveButton).getVisibility() == View.GONE) {
                ((Button) dialogView.findViewById(R.id.negativeButton))
                        .setBackgroundResource(R.drawable.dialog_abutton_selector);

                ((Button) dialogView.findViewById(R.id.positiveButton))
                        .setBackgroundResource(R.drawable.dialog_abutton_selector);
            }

            // set the content message
            if (message != null) {
                ((TextView) dialogView.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) dialogView.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) dialogView.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            } else if (contentProvider != null) {
                ((LinearLayout) dialogView.findViewById(R.id.content))
                        .removeAllViews();
                // Receives the content container after it has been emptied. Precedence is message
                // first, then content view, then provider, and only the first non-null one
                // applies. If all three are null, the layout's default content stays.
                contentProvider.provideContent((LinearLayout) dialogView
                        .findViewById(R.id.content));

            }
            // dialogView becomes the window's content and the configured dialog is returned
            // unshown.
            dialog.setContentView(dialogView);
            return dialog;
        }
    }

    /**
     * Called by create with the emptied content container so callers can add their own views to
     * the dialog body.
     */
    public interface DialogContentProvider {
        public void provideContent(View parentView);
    }
}
