/*
 * Shows a URL in a dialog and lets the user parse it or dismiss it. The URL comes from the
 * fragment arguments under "EXTRA_URL". Parse posts a ParseUrlEvent carrying the URL on the
 * default RxBus, and Cancel only dismisses; each button also reports a stats event. While the view
 * lives, an RxBus subscription for UpdateUrlEvent replaces the shown URL on the main thread and
 * reloads the banner. Subscriptions collect in one CompositeDisposable, which onDestroy disposes.
 */
package app.dialog3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ft.watermark.R;
import com.ft.watermark.event.ParseUrlEvent;
import com.ft.watermark.event.UpdateUrlEvent;
import com.ft.watermark.utils.ADSwitcher;

import app.ad.banner.BannerAd;
import app.ad.base.BannerCallback;
import app.core.AppEnv;
import app.rxbus.RxBus;
import app.util.StatsReporter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class UrlInputDialog extends DialogFragment {
    /**
     * The current URL: set from the arguments, overwritten by every UpdateUrlEvent, and read by
     * the Parse button at click time.
     */
    public String url;

    /**
     * Assigned in onViewCreated only when arguments exist; the banner loads into it, and the
     * container is cleared when the ad closes.
     */
    public ViewGroup adContainer;

    /**
     * Created lazily by bindSubscription, so it stays null until the first subscription is bound.
     */
    public CompositeDisposable subscription = null;

    public final void loadAd() {
        // Returns before touching adContainer when ADSwitcher reports that ads are off.
        if (!ADSwitcher.isShowAd()) {
            return;
        }
        BannerAd bannerAd = new BannerAd(getActivity());
        bannerAd.setCallback(new BannerCallback() {
            @Override
            public void onAdClose() {
                adContainer.removeAllViews();
            }
        });
        bannerAd.loadBanner(adContainer, "YOUR_BANNER_SLOT_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the UpdateUrlEvent subscription so the bus no longer writes into this destroyed
        // fragment's view.
        disposeSubscription();
    }

    public final void disposeSubscription() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout's own drawing shows.
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.item_input_dialog, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog takes 90% of the screen width
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Takes the width from the application context's display metrics, not from the
            // dialog's window.
            DisplayMetrics dm = AppEnv.getInstance().getContext().getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            if (dialog.getWindow() != null) {
                // Example: a display 1080 pixels wide gives (int)(1080 * 0.9) = 972 pixels, and
                // the height wraps the content.
                dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("EXTRA_URL");
            ((TextView) view.findViewById(R.id.tv_url)).setText(this.url);
            view.findViewById(R.id.btn_parse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RxBus.getDefault().post(new ParseUrlEvent(UrlInputDialog.this.url));
                    StatsReporter.reportEvent("video_url_board_parse");
                    // Dismisses while tolerating state loss, so a click after the host has saved
                    // its state does not throw.
                    dismissAllowingStateLoss();
                }
            });

            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.reportEvent("video_url_board_cancel");
                    dismissAllowingStateLoss();
                }
            });
            adContainer = view.findViewById(R.id.group_content_dialog);
        }

        // Bound only after the view exists, because the handler writes into the view's tv_url;
        // observeOn keeps that write on the main thread.
        bindSubscription(RxBus.getDefault()
                .toObservable(UpdateUrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    url = event.getUrl();
                    ((TextView) view.findViewById(R.id.tv_url)).setText(url);
                    loadAd();
                }));
        // Loads the first banner for the URL from the arguments; each later update loads another
        // one in the handler above.
        loadAd();
    }

    public final void bindSubscription(Disposable disposable) {
        // Once onDestroy has disposed the container, CompositeDisposable disposes anything added
        // afterwards at once.
        if (subscription == null) {
            subscription = new CompositeDisposable();
        }
        this.subscription.add(disposable);
    }

}
