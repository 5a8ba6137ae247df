/*
 * Builds the start screen: the user's header and profile images, a greeting, today's point boxes
 * and a weight chart drawn by a local HTML page in a WebView. onCreateView inflates the layout,
 * starts two background image downloads, wires the point and weight areas to the activity's
 * navigation and calls rebuildView, which runs again each time the fragment becomes visible.
 * rebuildView takes today's points from the model or requests them, requests the graph data and
 * blanks the WebView. The graph callback stores the JSON in jsonString, configures the WebView and
 * loads the page, which reads the data back through load(), exposed as webConnector;
 * WebClientClass hides the web loader once the chart page has finished loading.
 */
package de.gardavia.android.app.view.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.Points;
import de.gardavia.android.app.model.PreferencesBodyMass;
import de.gardavia.android.app.model.User;
import de.gardavia.android.app.service.IPointsCallback;
import de.gardavia.android.app.service.IWeightGraphCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.util.TypefaceCache;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.common.BodymassBaseFragment;
import de.gardavia.android.app.view.common.PointBoxes;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Fragment start Screen
 */
public class StartFragment extends BodymassBaseFragment implements IPointsCallback, IWeightGraphCallback {
    public static final String ARG_SECTION_NUMBER = "StartFragment.ARG_SECTION_NUMBER";

    /**
     * Null until onCreateView; rebuildView and callbackPointsSuccess check it, so calls before
     * inflation do nothing.
     */
    private View view;
    /**
     * Latest graph JSON; replaced by each graph callback and read by the page through load().
     */
    private String jsonString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_start, container, false);

        // fetch background image
        User user = BodymassModel.getInstance(inflater.getContext()).getUser();
        ImageView userBG = (ImageView) view.findViewById(R.id.userProfileBG);
        try {
            // The image path is appended to the fixed host and the URL is kept in the view's tag,
            // where DownloadImagesTask reads it back; a malformed URL only skips that image.
            userBG.setTag(new URL("https://api.fitness-app.example" + user.header_image));
            new DownloadImagesTask().execute(userBG);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // fetch profile image
        RoundedImageView userProfilePic = (RoundedImageView) view.findViewById(R.id.userProfilePic);
        try {
            userProfilePic.setTag(new URL("https://api.fitness-app.example" + user.profile_image));
            new DownloadImagesTask().execute(userProfilePic);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // change headline to actual date
        TextView pointText = (TextView) view.findViewById(R.id.pointheadline1);
        pointText.setText(String.format(getString(R.string.startscreen_point_headline), DateTimeFormat.forPattern("dd.MM.").print(new DateTime())));

        // change hello to user
        TextView heroText = (TextView) view.findViewById(R.id.heroHeadline);
        heroText.setText(String.format(getString(R.string.hello_user), user.username));
        heroText.setTypeface(TypefaceCache.getFont(getActivity(), PreferencesBodyMass.FONT_RALEWAY_EXTRALIGHT));

        // open the points section
        view.findViewById(R.id.pointArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BodymassActivity bma = ((BodymassActivity) getActivity());
                // getActivity is null once the fragment is detached, and the click then does
                // nothing; the cast expects the host to be a BodymassActivity.
                if (bma != null) {
                    bma.onNavigationDrawerItemSelected(1);
                }
            }
        });

        // open the weight section
        view.findViewById(R.id.weightArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BodymassActivity bma = ((BodymassActivity) getActivity());
                if (bma != null) {
                    bma.onNavigationDrawerItemSelected(2);
                }
            }
        });

        // set background, same color as in css
        WebView myWebView = (WebView) view.findViewById(R.id.start_weight_graph);
        myWebView.setBackgroundColor(0xECF0F1);

        // First build here; setUserVisibleHint repeats it each time the fragment is shown again.
        rebuildView();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, in which case rebuildView returns early because
        // view is still null.
        if (isVisibleToUser) {
            rebuildView();
        }
    }

    private void rebuildView() {
        if (view == null) {
            return;
        }

        // get the data from the server if needed
        Log.d("Callback", "Getting points and graph");
        // Points already held in the model for today are shown at once with no request; otherwise
        // a request is sent and the activity's progress stays up until callbackPointsSuccess or
        // callbackPointsError hides it.
        Points todaysPoints = BodymassModel.getInstance(getActivity()).getPoints(LocalDate.now());
        if (todaysPoints == null) {
            ServiceManager.getInstance(getActivity()).getUserPoints(this, getActivity(), DateTime.now());
            BodymassActivity bma = (BodymassActivity) getActivity();
            if (bma != null) {
                bma.showProgress(true);
            }
        } else {
            // Calling the callback directly sends cached points through the same display path as a
            // server answer.
            callbackPointsSuccess(todaysPoints);
        }

        // Unlike the points, the graph is requested on every rebuild.
        ServiceManager.getInstance(getActivity()).getWeightGraph(this, getActivity());

        // reset webview (otherwise old diagrams are displayed, because the webview is
        // rebuild from scratch later)
        WebView myWebView = (WebView) view.findViewById(R.id.start_weight_graph);
        myWebView.loadUrl("about:blank");

        // Hidden again by WebClientClass once the chart page, not about:blank, has finished
        // loading.
        setWebloaderVisibility(true);
    }


    /**
     * IPointsCallback
     */
    @Override
    public void callbackPointsSuccess(Points points) {
        if (view != null) {
            PointBoxes boxes = (PointBoxes) view.findViewById(R.id.pointBoxes);
            boxes.setContent(points, new DateTime());

            BodymassActivity bma = ((BodymassActivity) getActivity());
            if (bma != null) {
                bma.hideProgress(true);
            }
        }
    }

    @Override
    public void callbackPointsError(String errorMessage, boolean exception) {
        BodymassActivity bma = ((BodymassActivity) getActivity());
        if (bma != null) {
            bma.hideProgress(true);
        }
        Log.d("Callback", "NO points: " + errorMessage);
        DialogHelper.showInfo(view.getContext(), DialogHelper.buildError(getActivity(), errorMessage));
    }


    /**
     * IWeightGraphCallback
     */
    @Override
    public void callbackWeightGraphSuccess(String data) {
        Log.d("Callback", "got graph: " + data.length());

        // load the content into the webview, the page fetches the data via load()
        jsonString = data;
        WebView myWebView;
        myWebView = (WebView) view.findViewById(R.id.start_weight_graph);
        myWebView.setWebViewClient(new WebClientClass());

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Forwards the page's console output to logcat under the tag WeightGraphJS;
                // returning true marks each message as handled.
                Log.d("WeightGraphJS", cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
                return true;
            }
        });

        myWebView.setPadding(0,0,0,0);

        // set background, same color as in css
        myWebView.setBackgroundColor(0xECF0F1);
        myWebView.setInitialScale(50);

        myWebView.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the event unconsumed, so the WebView still scrolls and zooms.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // let the webview handle touch events itself
                return false;
            }
        });

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page's JavaScript can reach this fragment as webConnector; on API 17 and later only
        // methods marked @JavascriptInterface, here load(), are callable.
        myWebView.addJavascriptInterface(this, "webConnector");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        // The chart page is bundled in the app's assets and pulls its data through load().
        myWebView.loadUrl("file:///android_asset/chartwebview/content_wot.html");
    }

    @JavascriptInterface
    public String load() {
        return this.jsonString;
    }

    @Override
    public void callbackWeightGraphError(String errorMessage, boolean exception) {
        Log.d("Callback", "NO graph: " + errorMessage);
        DialogHelper.showInfo(view.getContext(), DialogHelper.buildError(getActivity(), errorMessage));
    }


    /**
     * enable / disable the webloader progress ring
     * @param active enable the progress ring
     */
    public void setWebloaderVisibility(boolean active) {
        // Needs the inflated view; the ring is shown by rebuildView and hidden from
        // onPageFinished.
        ProgressBar webloader = (ProgressBar) view.findViewById(R.id.webloader);
        if (active) {
            webloader.setVisibility(View.VISIBLE);
        } else {
            webloader.setVisibility(View.GONE);
        }
    }

    // webview client used to deactivate the loading display
    public class WebClientClass extends WebViewClient {
        @Override
        public void onPageFinished(WebView view,String url) {
            super.onPageFinished(view, url);
            // The about:blank page loaded by rebuildView also fires onPageFinished; skipping it
            // keeps the ring visible until the chart page itself is done.
            if (!url.equals("about:blank")) {
                setWebloaderVisibility(false);
            }
        }
    }


    // downloads the image from the url stored in the view's tag, using basic authentication
    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        /**
         * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute;
         * each task instance serves one view.
         */
        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            // Only the first view is used, so onCreateView starts one task per image.
            this.imageView = imageViews[0];
            // The tag must hold the URL set in onCreateView.
            return download_Image((URL) imageView.getTag());
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // result is null when the download or decoding failed.
            imageView.setImageBitmap(result);
        }


        private Bitmap download_Image(URL url) {
            //---------------------------------
            //   Basic Authentication
            //---------------------------------
            Bitmap bmp = null;
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                String userpassword = "USERNAME" + ":" + "PASSWORD";
                // NO_WRAP keeps the Base64 text free of line breaks, which a header value must not
                // contain.
                String encodedAuthorization = Base64.encodeToString(userpassword.getBytes(), Base64.NO_WRAP);
                con.addRequestProperty("Authorization", "Basic " + encodedAuthorization);

                // read data
                InputStream inputStream = con.getInputStream();
                // decodeStream returns null when the response is not a decodable image.
                bmp = BitmapFactory.decodeStream(inputStream);

            } catch (Exception e) {
            } finally {
                // Closes the stream and the connection whether the download succeeded or failed.
                if (con != null) con.disconnect();
            }

            // Null whenever opening, reading or decoding failed, because every exception is caught
            // above.
            return bmp;
        }
    }
}
