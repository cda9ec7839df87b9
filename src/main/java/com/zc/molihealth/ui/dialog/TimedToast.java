/*
 * A Dialog used as a toast that closes itself after a delay through a java.util.Timer: 2000 ms for
 * show, or the given time for showFor. ToastBuilder inflates dialog_toast, fills in a message, a
 * content view or a provider's content, and returns a themed TimedToast. When the delay ends, the
 * task calls the DismissListener, dismisses the dialog and cancels the current timer. All of this
 * runs on the Timer's background thread, so the listener must not touch views directly.
 */
package com.zc.molihealth.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimedToast extends Dialog {
    private Timer timer;
    private TimerTask timerTask;
    /**
     * False until the first schedule. After that, each new schedule first cancels the old timer.
     */
    private boolean scheduled;
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public TimedToast(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the timer and task that show and showFor depend on;
     * ToastBuilder.create uses it.
     */
    public TimedToast(Context context, int theme) {
        super(context, theme);
        timer = new Timer();
        // A TimerTask can be scheduled only once, so a second show on the same toast schedules a
        // new TimerTask on a new Timer.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
                // Cancelling after the one-shot run lets the timer's background thread end.
                timer.cancel();
            }
        };
    }

    /**
     * On a repeat call the old timer is cancelled, which drops its pending dismissal, and a new
     * task on a new timer calls the previous task's run. The listener and dismiss therefore fire
     * once, at the latest deadline. For example, show at 0 s and then showFor(5000) at 1 s closes
     * the toast at 6 s, not at 2 s.
     */
    private void scheduleDismiss(long delay) {
        if (scheduled) {
            final TimerTask previous = timerTask;
            timer.cancel();
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    previous.run();
                }
            };
        }
        timer.schedule(timerTask, delay);
        scheduled = true;
    }

    @Override
    public void show() {
        super.show();
        // The default display time is 2000 ms.
        scheduleDismiss(2000);
    }

    public void showFor(int milliSeconds) {
        super.show();
        scheduleDismiss(milliSeconds);
    }

    public static class ToastBuilder {
        private Context context;

        private String title;
        private String message;
        private ToastContentProvider contentProvider;

        private View contentView;

        /**
         * Exposes the provider set on the builder, which create hands the content container to.
         */
        public ToastContentProvider getContentProvider() {
            return contentProvider;
        }

        public ToastBuilder(Context context) {
            this.context = context;
        }

        public ToastBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ToastBuilder setMessage(int messageResId) {
            message = (String) context.getText(messageResId);
            return this;
        }


        public ToastBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public ToastBuilder setContentProvider(ToastContentProvider provider) {
            this.contentProvider = provider;
            return this;
        }

        public TimedToast create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The themed constructor is required here because it is the one that creates the
            // timer.
            final TimedToast toast = new TimedToast(context, R.style.dialog);
            View dialogView = inflater.inflate(R.layout.dialog_toast, null);

            toast.addContentView(dialogView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the content message
            if (message != null) {
                ((TextView) dialogView.findViewById(R.id.tv_toast_message)).setText(message);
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
                // Receives the emptied content container. Precedence is message, then content
                // view, then provider; if all are null, the layout's default content is kept.
                contentProvider.provideContent((LinearLayout) dialogView
                        .findViewById(R.id.content));

            }
            // The toast comes back unshown; its countdown starts only when show or showFor is
            // called.
            toast.setContentView(dialogView);
            return toast;
        }
    }

    public interface ToastContentProvider {
        void provideContent(View parentView);
    }

}
