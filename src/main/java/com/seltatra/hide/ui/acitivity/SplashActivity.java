/*
 * Shows a full-screen splash with a progress bar while a splash ad is fetched, then hands off to
 * MainActivity. onCreate reads the DONT_START_MAIN_KEY flag and starts ad network setup and
 * preloading. onResume asks for the ad only when VaultManager passes silently and no ad was asked
 * for yet. loadSplashAd starts a background thread that advances the bar until adFinished is set;
 * the ad listener sets that flag on every outcome except opened, clicked and expired. The closed,
 * failed, canceled and skipped outcomes all go through finishAfterAd, which finishes this activity
 * and starts MainActivity at most once.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.watcher.ActivityWatcher;
import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.common.NativeIntersitialActivityParams;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.ads.AdNetworkManager;
import com.seltatra.hide.ads.SplashAdManager;
import com.seltatra.hider.vault.VaultManager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    public static final String ORIGIN_INTENT_KEY = "key_origin_intent";
    /**
     * When the launching intent sets this extra to true, the splash finishes after the ad without
     * starting MainActivity.
     */
    public static final String DONT_START_MAIN_KEY = "KEY_DONOT_START_MAIN_ACTIVITY";
    private static final String logTag = GaiaConstants.getClassTag(SplashActivity.class);
    /**
     * Written by the ad callbacks and read by the progress thread, hence volatile; once it is
     * true, the thread's loop stops at its next check.
     */
    private volatile boolean adFinished = false;
    private boolean startMainAfterAd = true;
    /**
     * Guards openMainActivity, so several ad callbacks can finish the splash without starting
     * MainActivity twice.
     */
    private boolean mainStarted = false;
    private boolean adRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen window flag hides the status bar while the splash is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_with_progress);
        Logger.debug(logTag, "in splash activity onCreate");
        Intent intent = getIntent();
        if (intent.getBooleanExtra(DONT_START_MAIN_KEY, false)) {
            startMainAfterAd = false;
        }
        // Ad networks are set up and the splash ad is preloaded on create, ahead of the loadAd
        // call that onResume triggers later.
        AdNetworkManager.getInstance().initAdNetworks(this);
        SplashAdManager.getInstance().preLoad(this);
    }

    private void loadSplashAd() {
        // onResume can run more than once, but the ad is asked for only on the first pass.
        adRequested = true;
        // Both flags are reset for the new request; adFinished must be false before
        // startProgressAnimation, or its thread would exit at once.
        adFinished = false;
        mainStarted = false;

        startProgressAnimation();

        SplashAdManager.getInstance().loadAd(this, new AdListener2() {
            @Override
            public void onAdClosed() {
                //splash ad closed
                adFinished = true;
                Logger.debug(logTag, "onAdClosed splash ad closed");
                finishAfterAd();
            }

            @Override
            public void onAdLoaded(Object ad) {
                // A loaded ad also stops the progress animation, but the splash stays open here;
                // it is finished only by a later callback such as onAdClosed.
                adFinished = true;
                //AD loaded, start it
                if (null != ad) {
                    Logger.debug(logTag, "onAdLoaded show ad SplashAD:" + ad);
                    NativeIntersitialActivityParams nip = new NativeIntersitialActivityParams(getString(R.string.app_name),
                            R.mipmap.ic_launcher, true, true);
                    ((AdEventListener) ad).show(SplashActivity.this, nip);
                }
            }

            @Override
            public void onAdLoadFailed(Object o) {
                adFinished = true;
                //Ad load failed.
                Logger.debug(logTag, "onAdLoadFailed onAdLoadFailed: " + o);
                finishAfterAd();
            }

            @Override
            public void onAdLoadCanceled() {
                adFinished = true;
                Logger.debug(logTag, "onAdLoadCanceled");
                finishAfterAd();
            }

            @Override
            public void onAdSkipped() {
                adFinished = true;
                Logger.debug(logTag, "onAdSkipped");
                finishAfterAd();
            }

            @Override
            public void onAdOpened() {
                // Opening the ad neither sets adFinished nor finishes the splash.
                Logger.debug(logTag, "onAdOpened");
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExpired() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // for vault protection
        boolean passVaultSilently = VaultManager.getInstance().passVaultSilently(SplashActivity.this);
        Log.d(logTag, "onResume passVaultSilently:" + passVaultSilently);
        // If the vault does not pass silently, no ad loads and MainActivity is not opened from
        // here. Once the ad was asked for, a later resume (after the ad closes) asks for none.
        if (passVaultSilently && !adRequested) {
            loadSplashAd();
        }

        ActivityWatcher.get(this).onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ActivityWatcher.get(this).onActivityPaused(this);
    }

    private void openMainActivity() {
        Log.d(logTag, "afterAd: startMainActivityAfterAd:" + startMainAfterAd + " this:" + this);
        // finish only schedules the close, so the startActivity below still runs after it.
        finish();
        // Skipped when DONT_START_MAIN_KEY was set, or when an earlier callback already started
        // MainActivity.
        if (startMainAfterAd && !mainStarted) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            Logger.debug(logTag, "afterAd intent:" + intent);
            startActivity(intent);
            mainStarted = true;
        }
    }

    private void finishAfterAd() {
        openMainActivity();
        finish();
    }

    /**
     * Starts MainActivity with FLAG_SHOW_ADS set to hasAds and closes the splash; unlike
     * openMainActivity, it checks neither startMainAfterAd nor mainStarted.
     */
    private void launchMainWithAds(boolean hasAds) {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        Logger.debug(logTag, "adLaunch intent:" + intent);
        intent.putExtra("FLAG_SHOW_ADS", hasAds);
        startActivity(intent);
        finish();
    }

    private void startProgressAnimation() {
        final ProgressBar progressBar = findViewById(R.id.splash_progress);
        final TextView percentView = findViewById(R.id.splash_progress_percent);
        final TextView statusView = findViewById(R.id.splash_progress_status);
        final List<String> progressTexts = new ArrayList<>();
        progressTexts.add(getString(R.string.splash_progress_text_1));
        progressTexts.add(getString(R.string.splash_progress_text_2));
        progressTexts.add(getString(R.string.splash_progress_text_3));
        progressTexts.add(getString(R.string.splash_progress_text_4));
        progressTexts.add(getString(R.string.splash_progress_text_5));
        progressTexts.add(getString(R.string.splash_progress_text_6));
        progressTexts.add(getString(R.string.splash_progress_text_7));
        // Seven texts split 100% into steps of about 14.29, one status text per step.
        final float step = 100.0f / progressTexts.size();

        // This equals 1, so each pass of the loop moves the bar one percent; 100 passes with a 50
        // ms sleep take about five seconds.
        final float increment = 100.0f / 100.0f;
        progressBar.setProgress(0);

        // advance the progress every 50 ms until the ad flow finishes or 100% is reached
        new Thread() {
            @Override
            public void run() {
                while (!adFinished) {
                    // Progress is read back from the bar, not kept in a local counter, and the
                    // loop ends once it reaches 100.
                    final int progress = progressBar.getProgress();
                    Logger.verbose(logTag, "startUpdateSplashProgress process:", progress);
                    if (progress >= 100) {
                        break;
                    }
                    final float current = progress + increment;
                    // View updates are posted to the main thread; only the progress read and the
                    // sleep run on this background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress((int) current);

                            percentView.setText("" + (int) current + "%");
                            // Maps the percent to a text index: for example, 30 / 14.29 = 2.1
                            // gives index 2, the third text.
                            final float floatIndex = current / step;
                            int currentStatusIndex = (int) floatIndex;
                            Logger.verbose(logTag, "startUpdateSplashProgress percent:", current, " floatIndex:", floatIndex, " currentStatusIndex\uff1a", currentStatusIndex);
                            // At 100%, 100 / 14.29 = 7.0 gives index 7, one past the end, so it is
                            // clamped to 6, the last text.
                            if (currentStatusIndex >= progressTexts.size()) {
                                currentStatusIndex = progressTexts.size() - 1;
                            }
                            String text = progressTexts.get(currentStatusIndex);
                            statusView.setText(text);
                        }
                    });
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
