/*
 * Shows a bundled HTML license page in a WebView. It picks a dark or light raw resource from the
 * current theme and loads it with the raw resource folder as base URL, so relative references in
 * the page resolve there. The fragment empties its options menu and handles no items. On resume
 * and on start it asks a MainActivity host to clear its app bar state animator, and on start it
 * also sets the support action bar title. The webView field is assigned in onCreateView and
 * dropped in onStop.
 */
package app.help;

import androidx.core.content.ContextCompat;

import app.log.AppUtils;
import app.log.CrashReporter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivatec.R;
import com.mivatec.activity.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

import java.io.InputStream;

public class HelpFragment extends Fragment
{
    /**
     * Null before onCreateView and after onStop, so code reading it from outside the fragment must
     * handle null.
     */
    public WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and that callback is what clears
        // the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // Removes every item already in the menu, so no menu actions appear while this page is
        // shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item)
    {
        // Returning false consumes nothing and leaves the selection to the activity or other
        // handlers.
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final float scale = getResources().getDisplayMetrics().density;
        // Only a MainActivity host has clearAppBarStateAnimator; any other host is skipped.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).clearAppBarStateAnimator();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_web, container, false);

        final boolean isDarkMode = AppUtils.isDarkMode(getActivity());

        webView = (WebView) view.findViewById(R.id.webView2);
        // Matches the WebView background to the theme's window background so the area behind the
        // page keeps that color while the HTML loads.
        webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.window_background));
        webView.setWebViewClient(new HelpWebViewClient(0));

        if (isDarkMode) {
            // The dark branch reads licenses_dark and the light branch reads licenses; otherwise
            // they are identical. try-with-resources closes the stream on every path.
            try (final InputStream inputStream = getResources().openRawResource(R.raw.licenses_dark))
            {
                // The whole page is read in one buffer sized by available(); if that reports zero,
                // nothing is loaded and the WebView stays blank without an error.
                if (inputStream.available() > 0) {
                    final byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);

                    final String htmlText = new String(buffer);
                    webView.loadDataWithBaseURL("file:///android_res/raw/", htmlText, "text/html", "UTF-8", null);
                }
            }
            catch (Exception e)
            {
                // A read or load failure is reported, and the view is still returned, with nothing
                // loaded if the failure came before loadDataWithBaseURL.
                CrashReporter.report(e);
            }
        } else {
            try (final InputStream inputStream = getResources().openRawResource(R.raw.licenses))
            {
                if (inputStream.available() > 0) {
                    final byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);

                    final String htmlText = new String(buffer);
                    webView.loadDataWithBaseURL("file:///android_res/raw/", htmlText, "text/html", "UTF-8", null);
                }
            }
            catch (Exception e)
            {
                CrashReporter.report(e);
            }
        }

        // Draws the scrollbars over the content, inside the padding, so they take no layout width.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The cast assumes the host is a AppCompatActivity; any other host throws ClassCastException
        // here.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // A detached fragment has no activity, so the action bar is left untouched.
        if (activity == null)
            return;

        if (activity instanceof MainActivity)
        {
            final float scale = activity.getResources().getDisplayMetrics().density;
            ((MainActivity) activity).clearAppBarStateAnimator();
        }

        final ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null)
        {
            // setTitle(int) treats the number as a string resource id.
            actionBar.setTitle(2131951617);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The field is assigned again only in onCreateView.
        webView = null;
    }
}
