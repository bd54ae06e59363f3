/*
 * Switches one container between three states: a loading indicator, a text message, or hidden.
 * Each method sets the container and the view it shows, and hides the other view, so the indicator
 * and the message are never visible together. A null context or a null view skips the container
 * change, but the opposite view is still hidden.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

public class LoadingViewController {
    Context context;
    RelativeLayout layout;
    AVLoadingIndicatorView loadingIndicator;
    TextView messageView;

    public LoadingViewController(Context context, RelativeLayout loadingContainer, AVLoadingIndicatorView loadingIndicator, TextView loadingText){
        this.context = context;
        this.layout = loadingContainer;
        this.loadingIndicator = loadingIndicator;
        this.messageView = loadingText;
    }

    public void showLoading(){
        if(context != null){
            if (loadingIndicator != null && layout != null) {
                layout.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        if(messageView != null)messageView.setVisibility(View.GONE);
    }

    public void hideLoading(){
        if(context != null){
            if (loadingIndicator != null && layout != null) {
                layout.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
            }
        }
        if(messageView != null)messageView.setVisibility(View.GONE);
    }

    public void showMessage(String message){
        if(context != null){
            if (layout != null && messageView != null) {
                layout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                // A null message still makes the view visible but keeps whatever text it already
                // shows.
                if(message != null) messageView.setText(message);
            }
        }
        if(loadingIndicator != null)loadingIndicator.setVisibility(View.GONE);
    }
}
