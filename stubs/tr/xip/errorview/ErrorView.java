// Stand-in for the ErrorView widget (tr.xip.errorview.ErrorView), not the real library. A
// vertical LinearLayout built in code: a title, a subtitle and a retry button that calls the
// RetryListener when clicked. The setters return the view so calls can be chained.
package tr.xip.errorview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorView extends LinearLayout {

    public interface RetryListener {
        void onRetry();
    }

    private TextView titleView;
    private TextView subtitleView;
    private Button retryButton;
    private RetryListener retryListener;

    public ErrorView(Context context) {
        super(context);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs reach only LinearLayout: init reads none of them, so title, subtitle and retry
        // settings given in XML have no effect here, unlike the library's ErrorView, which reads
        // its styled attributes.
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("Error");
        subtitleView = new TextView(context);
        subtitleView.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText("Retry");
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ErrorView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ErrorView setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        return this;
    }

    /** Colours the retry button's text. */
    public ErrorView setRetryColor(int color) {
        retryButton.setTextColor(color);
        return this;
    }

    public ErrorView setRetryVisible(boolean visible) {
        retryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }
}
