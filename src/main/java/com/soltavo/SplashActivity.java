/*
 * Checks that the site can be reached before it opens SoltavoView. onCreate and every refresh tap
 * start a new LoadAppsAsyncTask. The task hides the button and shows the spinner on the main
 * thread, makes one HTTP request on its worker thread, and then either launches the next screen or
 * calls failConnection. The activity and its inner task share the two view fields, so onCreate
 * must bind them before any task starts.
 */
package com.soltavo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.soltavo.Tools.AsyncTaskExecutorService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Entry screen. It opens SoltavoView only after the site answers with HTTP 200. Any other outcome
 * shows the refresh button again.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * failConnection makes this visible again after a failed check; onPreExecute hides it while a
     * check is running.
     */
    private LinearLayout refreshButton;
    private ProgressBar spinnerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // These lookups must stay ahead of the task started below, because its callbacks write to
        // both fields.
        refreshButton = findViewById(R.id.refresh);
        spinnerBar = findViewById(R.id.spinner);

        refreshButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        onRefreshButtonClick();
                    }
                }
        );

        // The first check starts on its own; any later check comes only from the refresh button.
        new LoadAppsAsyncTask().execute();
    }

    private void startNextActivity() {
        Intent intent = new Intent(this, SoltavoView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot return to the
        // splash screen once SoltavoView has started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
    }

    private void failConnection() {
        // Undoes onPreExecute: the button shows and the spinner is hidden, so the user can retry.
        refreshButton.setVisibility(View.VISIBLE);
        spinnerBar.setVisibility(View.GONE);
    }

    public void onRefreshButtonClick() {
        new LoadAppsAsyncTask().execute();
    }

    /**
     * Each run needs a new instance because the constructor builds its own single-thread executor,
     * which is shut down once the result arrives.
     */
    public class LoadAppsAsyncTask extends AsyncTaskExecutorService<Void, Void, Boolean> {
        // Can access UI thread
        @Override
        protected void onPreExecute() {
            refreshButton.setVisibility(View.GONE);
            spinnerBar.setVisibility(View.VISIBLE);
        }

        // Cannot access UI thread
        @Override
        protected Boolean doInBackground(Void param) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://www.learning-site.example");
                connection = (HttpURLConnection) url.openConnection();
                // getResponseCode sends the request. Any status other than exactly 200, such as
                // 204 or 404, counts as a failure, and the body is never read.
                if (connection.getResponseCode() == 200)
                    return true;
                else
                    return false;
            } catch (IOException e) {
                // Network errors become false, so the refresh button comes back instead of the
                // task failing.
                return false;
            } finally {
                if (connection != null) {
                    // Runs on every path, including both early returns above, so the connection is
                    // always released.
                    connection.disconnect();
                }
            }
        }

        // Can access UI thread
        @Override
        protected void onPostExecute(Boolean result) {
            // Stops this instance's single worker before branching; doInBackground has already
            // returned by this point.
            shutDown();
            if (result)
                startNextActivity();
            else
                failConnection();
        }
    }
}
