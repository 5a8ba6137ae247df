/*
 * Lets the user enter a body weight for a chosen day and shows a five-week weight chart in a
 * WebView. The day arrows move currentEntryDate between minDate and today, and the week arrows
 * shift a five-week graph window. Each window change sends a graph request through ServiceManager,
 * which answers through the callback methods. On a graph success the JSON is stored in jsonString,
 * and the WebView loads a bundled HTML page whose script reads that JSON back through load(). A
 * successful save moves the graph window and requests the graph again, and rebuildView resets both
 * dates to today whenever the view exists and becomes visible.
 */
package de.gardavia.android.app.view.weight;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.WeightEntry;
import de.gardavia.android.app.model.WeightTarget;
import de.gardavia.android.app.service.IWeightGraphCallback;
import de.gardavia.android.app.service.IWeightSaveCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.common.BodymassBaseFragment;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class WeightFragment extends BodymassBaseFragment implements IWeightGraphCallback, IWeightSaveCallback {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "WeightFragment.ARG_SECTION_NUMBER";
    /**
     * Holds the JSON from the last successful graph request; the chart page's script fetches it
     * through load(), and it stays null until the first success.
     */
    private String jsonString;
    private View view;

    private LinearLayout weightContainer;
    private ImageButton btnDateLeft;
    private ImageButton btnDateRight;
    private TextView tvDateHeadline;
    private EditText etWeight;
    private Button btnSave;
    private ImageButton btnWeekLeft;
    private ImageButton btnWeekRight;
    private TextView tvWeekHeadline;
    private WebView wvWeightGraph;

    /**
     * Start of the weight target with the latest end date, or today if there is none; the left day
     * arrow is hidden once currentEntryDate reaches it.
     */
    private LocalDate minDate;
    private LocalDate maxDate;
    /**
     * Day the typed weight is saved for; the right arrow is hidden on today, so the arrows cannot
     * move it past today.
     */
    private LocalDate currentEntryDate;
    /**
     * Anchor of the graph window: the chart covers the five Monday-to-Sunday weeks ending with the
     * week that contains this date.
     */
    private LocalDate currentGraphDateMax;

    public WeightFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weight, container, false);
        // global click on container closes keyboard
        weightContainer = (LinearLayout) view.findViewById(R.id.weight_container);
        // Returning false leaves the touch unconsumed, so the child views still get it after the
        // keyboard is hidden.
        weightContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        btnDateLeft = (ImageButton) view.findViewById(R.id.weight_date_left);
        btnDateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEntryDate = currentEntryDate.minusDays(1);
                changeCurrentWeightDate();
            }
        });
        btnDateRight = (ImageButton) view.findViewById(R.id.weight_date_right);
        btnDateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEntryDate = currentEntryDate.plusDays(1);
                changeCurrentWeightDate();
            }
        });
        tvDateHeadline = (TextView) view.findViewById(R.id.weight_date_headline);

        etWeight = (EditText) view.findViewById(R.id.weight_et_weight);
        etWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The editor action id matching R.id.login, or IME_NULL (sent for a hardware Enter
                // key), triggers a save; any other action returns false and keeps the default
                // handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptSave();
                    return true;
                }
                return false;
            }
        });

        btnSave = (Button) view.findViewById(R.id.weight_btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave();
            }
        });

        btnWeekLeft = (ImageButton) view.findViewById(R.id.weight_kw_left);
        btnWeekLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window moves by exactly the five weeks it shows, so back-to-back windows
                // neither overlap nor leave gaps.
                currentGraphDateMax = currentGraphDateMax.minusWeeks(5);
                changeCurrentGraphDate(true);
            }
        });
        btnWeekRight = (ImageButton) view.findViewById(R.id.weight_kw_right);
        btnWeekRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentGraphDateMax = currentGraphDateMax.plusWeeks(5);
                changeCurrentGraphDate(true);
            }
        });
        tvWeekHeadline = (TextView) view.findViewById(R.id.weight_kw_headline);

        wvWeightGraph = (WebView) view.findViewById(R.id.weight_graph);
        wvWeightGraph.setBackgroundColor(0xECF0F1);
        rebuildView();

        return view;
    }

    /**
     * Hides the keyboard first, then parses the field with a comma accepted as the decimal mark,
     * so "72,5" becomes 72.5. A value of zero or below is dropped without any message. Empty or
     * non-numeric text throws and shows the error dialog. The activity spinner shown here is
     * hidden by the save error callback or, after a successful save, by the graph callback that
     * follows it.
     */
    private void attemptSave() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etWeight.getWindowToken(), 0);

        try {
            float weight = Float.parseFloat(etWeight.getText().toString().replace(",", "."));
            if (weight > 0) {
                WeightEntry entry = new WeightEntry();
                entry.entry_date = currentEntryDate;
                entry.weight = weight;
                ServiceManager.getInstance(getActivity()).saveWeight(this, getActivity(), entry);

                BodymassActivity bma = (BodymassActivity) getActivity();
                if (bma != null) bma.showProgress(true);
            }
        } catch (Exception e) {
            DialogHelper.showInfo(getActivity(), getString(R.string.error_weight_incorrect));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Making the fragment visible always resets the entry day and the graph window to today,
        // throwing away any navigation the user did before.
        if (isVisibleToUser) {
            rebuildView();
        }
    }

    private void rebuildView() {
        if (view != null) {
            currentEntryDate = DateTime.now().toLocalDate();
            currentGraphDateMax = DateTime.now().toLocalDate();
            try {
                // Picks the target with the latest end date. Any exception while reading the user
                // or its targets falls back to today for both bounds.
                WeightTarget[] weightTargets = BodymassModel.getInstance(getActivity()).getUser().weight_targets;
                if (weightTargets != null && weightTargets.length > 0) {
                    minDate = weightTargets[0].target_start.toLocalDate();
                    maxDate = weightTargets[0].target_end.toLocalDate();
                    for (int i = 1; i < weightTargets.length; i++) {
                        LocalDate tempMaxDate = weightTargets[i].target_end.toLocalDate();
                        // With >=, a later target in the array wins when end dates are equal;
                        // minDate and maxDate always come from the same target.
                        if (tempMaxDate.compareTo(maxDate) >= 0) {
                            minDate = weightTargets[i].target_start.toLocalDate();
                            maxDate = tempMaxDate;
                        }
                    }
                } else {
                    minDate = LocalDate.now();
                    maxDate = LocalDate.now();
                }
            } catch (Exception e) {
                minDate = LocalDate.now();
                maxDate = LocalDate.now();
            }

            changeCurrentWeightDate();
            changeCurrentGraphDate(false);
        }
    }

    /**
     * Joda numbers weekdays Monday=1 to Sunday=7, so adding 7 minus the weekday lands on that
     * week's Sunday; a Wednesday (3) gets 4 days added.
     */
    private DateTime calcGraphEndDate(LocalDate date) {
        int dayOfWeek = date.getDayOfWeek();

        return date.plusDays(7 - dayOfWeek).toDateTimeAtStartOfDay();
    }

    /**
     * Goes to the following Monday, then back five weeks, which gives the Monday four weeks before
     * the date's own week. For a Wednesday this adds 5 days and subtracts 35, so together with
     * calcGraphEndDate the range covers five full weeks.
     */
    private DateTime calcGraphStartDate(LocalDate date) {
        int dayOfWeek = date.getDayOfWeek();

        return date.plusDays(7 - dayOfWeek +1).minusWeeks(5).toDateTimeAtStartOfDay();
    }

    /**
     * Clears the input on every day change, so a typed but unsaved value is lost. The right arrow
     * shows only while the entry day is before today, and the left arrow only while it is after
     * minDate.
     */
    private void changeCurrentWeightDate() {
        LocalDate nowDate = DateTime.now().toLocalDate();
        etWeight.setText("");

        if (nowDate.compareTo(currentEntryDate) > 0) {
            btnDateRight.setVisibility(View.VISIBLE);
        } else {
            btnDateRight.setVisibility(View.INVISIBLE);
        }
        if (minDate.compareTo(currentEntryDate) < 0) {
            btnDateLeft.setVisibility(View.VISIBLE);
        } else {
            btnDateLeft.setVisibility(View.INVISIBLE);
        }

        String day = currentEntryDate.dayOfWeek().getAsText(Locale.GERMAN);
        day += ", " + getString(R.string.weight_the) + " ";
        // Prints the weekday in German, the day without padding and the month padded to two
        // digits, so 5 March reads "5.03.".
        day += currentEntryDate.dayOfMonth().getAsString() + "." + ((currentEntryDate.monthOfYear().get() < 10)?"0":"")+ currentEntryDate.monthOfYear().getAsString() + ".";

        tvDateHeadline.setText(day);
    }

    private void changeCurrentGraphDate(boolean showSpinner) {
        // The headline spans five calendar weeks, from four weeks before currentGraphDateMax up to
        // its own week, matching the range sent to the graph request below. Each week is printed
        // with its week-based year, which around New Year can differ from the calendar year.
        String formattedKW = getString(R.string.calendar_week) + " " + currentGraphDateMax.minusWeeks(4).getWeekOfWeekyear() + "/" + currentGraphDateMax.minusWeeks(4).getWeekyear();
        formattedKW += " - ";
        formattedKW += getString(R.string.calendar_week) + " " + currentGraphDateMax.getWeekOfWeekyear() + "/" + currentGraphDateMax.getWeekyear();
        tvWeekHeadline.setText(formattedKW);

        // The request is asynchronous, so the old chart is blanked and the web loader spinner is
        // shown at once. The spinner stays until the chart page finishes loading or the error
        // callback hides it.
        ServiceManager.getInstance(getActivity()).getWeightGraph(this, getActivity(), calcGraphStartDate(currentGraphDateMax), calcGraphEndDate(currentGraphDateMax));
        wvWeightGraph.loadUrl("about:blank");
        setWebloaderVisibility(true);

        if (showSpinner) {
            BodymassActivity bma = (BodymassActivity) getActivity();
            if (bma != null) bma.showProgress(true);
        }
    }

    /**
     * Sets jsonString before loading the chart page, so the page's load() call gets this response.
     * It registers both script interfaces and the clients again on every success, replacing the
     * earlier ones on this WebView.
     */
    @Override
    public void callbackWeightGraphSuccess(String jsondata) {
        BodymassActivity bma = (BodymassActivity) getActivity();
        if (bma != null) bma.hideProgress(true);

        jsonString = jsondata;
        wvWeightGraph.addJavascriptInterface(new JsObject(), "showSummary");
        wvWeightGraph.setWebViewClient(new WebClientClass());
        wvWeightGraph.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Forwards the chart page's console output to logcat, and returning true marks
                // each message as handled.
                Log.d("WeightGraphJS", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });

        wvWeightGraph.setPadding(0, 0, 0, 0);
        wvWeightGraph.setBackgroundColor(0xECF0F1);
        final WebSettings webSettings = wvWeightGraph.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvWeightGraph.addJavascriptInterface(this, "webConnector");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDomStorageEnabled(true);
        // JavaScript, DOM storage and file access are enabled for the asset page loaded below.
        webSettings.setAllowFileAccess(true);

        wvWeightGraph.loadUrl("file:///android_asset/chartwebview/content.html");
    }

    /**
     * Called by the chart page's script through the "webConnector" interface. Such calls run on a
     * WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public String load() {
        return jsonString;
    }

    @Override
    public void callbackWeightGraphError(String errorMessage, boolean exception) {
        // Hides both the activity spinner and the web loader, because no chart page will load
        // after this error.
        BodymassActivity bma = (BodymassActivity) getActivity();
        if (bma != null) bma.hideProgress(true);
        setWebloaderVisibility(false);
        DialogHelper.showInfo(getActivity(), DialogHelper.buildError(getActivity(), errorMessage));
    }

    /**
     * Moves the window so that its last week is two weeks after the saved day. The saved day's
     * week then sits third of the five, in the middle of the chart. No spinner is hidden here; the
     * graph callback that follows does it.
     */
    @Override
    public void callbackWeightSaveSuccess() {
        currentGraphDateMax = currentEntryDate.plusWeeks(2);
        etWeight.setText("");
        changeCurrentGraphDate(false);
    }

    @Override
    public void callbackWeightSaveError(String errorMessage, boolean exception) {
        BodymassActivity bma = (BodymassActivity) getActivity();
        if (bma != null) bma.hideProgress(true);
        DialogHelper.showInfo(getActivity(), DialogHelper.buildError(getActivity(), errorMessage));
    }

    /**
     * Needs onCreateView to have run, because the ProgressBar is looked up in view on each call;
     * GONE also frees its layout space.
     */
    public void setWebloaderVisibility(boolean visible) {
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.webloader);
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Skips the about:blank load started in changeCurrentGraphDate, so the web loader stays
     * visible until the real chart page has finished.
     */
    public class WebClientClass extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!url.equals("about:blank")) {
                setWebloaderVisibility(false);
            }
        }
    }

    /**
     * Registered as "showSummary"; the annotation makes its toString, which returns "1", callable
     * from the page's script.
     */
    class JsObject {
        @Override
        @JavascriptInterface
        public String toString() {
            return "1";
        }
    }
}
