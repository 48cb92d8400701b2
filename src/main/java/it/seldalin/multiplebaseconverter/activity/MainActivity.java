/*
 * Keeps four text fields showing one value in decimal, binary, octal and hexadecimal. Whichever
 * field the user edits is parsed through Mapper, the other three are recomputed and written back,
 * and a cached string per field lets each watcher ignore the echo of text that another watcher
 * set. On creation the activity binds the in-app billing service. Once it connects, the activity
 * checks the owned donation products, hides or loads banner ads, and starts a background Task that
 * keeps posting menu updates to the main thread until the options menu exists. A donation goes
 * through showBuyDialog, processPurchase and onActivityResult, and fractionalFlag and restartFlag
 * survive recreation through onSaveInstanceState.
 */
package it.seldalin.multiplebaseconverter.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.seldalin.multiplebaseconverter.R;
import it.seldalin.multiplebaseconverter.mapper.Mapper;
import it.seldalin.multiplebaseconverter.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every text watcher and dialog callback runs on the main thread. Only Task's loop runs elsewhere,
 * and it reaches the menu by posting through handler.
 */
public class MainActivity extends AppCompatActivity {

    private static final String IN_APP_CATEGORY = "inApp";
    private static final String SERVICE_ACTION = "service";
    private static final String MAIN_ACTIVITY_LABEL = "MainActivity";
    private static final String PAPER_MENU_LABEL = "paperMenuButton";
    private static final String DONATION_MENU_LABEL = "donationMenuButton";
    private static final String OTHER_APPS_MENU_LABEL = "otherAppsMenuButton";
    private static final String MULTIPLE_PURCHASE_LABEL = "multiplePurchases";
    private static final String DONATION_KEY = "donationKey";
    private static final String NAVIGATION_CATEGORY = "navigation";
    private static final String ON_CLICK_ACTION = "onClick";
    private static final String ON_CREATE_ACTION = "onCreate";
    public static final String AD_CATEGORY = "advertisement";
    private static final String ON_ACTIVITY_RESULT_ACTION = "onActivityResult";
    public static final String INTERSTITIAL_ACTION = "interstitialShown";
    private static final String RESTART_KEY = "restartKey";
    private static final String TAG_LOG = "MainActivity";
    /**
     * True once the billing query finds an owned donation product, or when it is restored from
     * saved state. It is passed as the last argument to every Mapper.getMapper call, it decides
     * which menu item editToolbarButtons shows, and together with restartFlag it keeps the banners
     * hidden.
     */
    private boolean fractionalFlag;
    EditText decEdit;
    EditText binEdit;
    EditText octEdit;
    EditText hexEdit;
    /**
     * Last accepted text per field. A watcher returns early when its field's text equals its
     * cache, so each watcher must store the new values in these caches before it calls setText on
     * the other fields; otherwise the fields would keep triggering each other's conversions.
     */
    String dec = "0", bin = "0", oct = "0", hex = "0";
    /**
     * clearTexts raises all four together, so the next change callback of each field only resets
     * its cache to an empty string instead of converting or calling clearTexts again.
     */
    boolean decEmptyflag = false;
    boolean binEmptyflag = false;
    boolean octEmptyflag = false;
    boolean hexEmptyflag = false;

    /**
     * Written by editToolbarButtons once the menu has been updated; Task's loop reads it from its
     * background thread to know when to stop.
     */
    boolean mDone;
    /**
     * Null until onCreateOptionsMenu runs, and editToolbarButtons depends on it.
     */
    Menu mMenu;
    private AdView mAdView;
    /**
     * Created in onCreate on the main thread, so the runnables that Task posts run there, where
     * the menu may be touched.
     */
    Handler handler;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mAdmobInterstitial;
    /**
     * Set true when the Facebook interstitial fails to load, and false after a first donation.
     */
    private boolean mShowBannerFlag;
    private com.facebook.ads.AdView mFacebookAdView;

    /**
     * Set after a first donation on this install. While it is true, ads stay hidden and a
     * conversion that raises IllegalAccessError shows a restart toast instead of the buy dialog.
     */
    private boolean restartFlag;
    /**
     * Billing service proxy; null until onServiceConnected, and null again after
     * onServiceDisconnected.
     */
    IInAppBillingService mService;
    /**
     * Product key passed to processPurchase. It always comes from donation_google_catalog_keys at
     * the index of the chosen dialog item, starting at index 0.
     */
    String mDonationSelected;

    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // With the reference cleared, onDestroy skips unbindService.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Wraps the binder in the billing interface; from here on, processPurchase and
            // queryForPurchase can call it.
            mService = IInAppBillingService.Stub.asInterface(service);

            try {

                // Skips the query when the flag was already restored as true from saved state.
                if (!fractionalFlag) {

                    // A failing remote call throws, and the catch below only logs it, which leaves
                    // the flag false.
                    fractionalFlag = queryForPurchase();

                    if (fractionalFlag) {

                        PreferenceUtils.getIntPreferences(MainActivity.this, "purchasesCountKey");
                    }
                }
            } catch (
                    Exception exc
                    ) {
                Log.e(TAG_LOG, exc.getMessage());
            }

            // Banners are hidden either for a donor or when a restart is pending after a first
            // purchase.
            if (fractionalFlag || restartFlag) {

                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
                if (mFacebookAdView != null) {
                    mFacebookAdView.setVisibility(View.GONE);
                }

            } else {

                // Only a device with an active network gets an ad request; the chain starts with
                // the Facebook banner and falls back to AdMob.
                if (isRadioAvailable(MainActivity.this)) {
                    loadFacebookBannerAd();
                } else {
                    if (mAdView != null) {
                        mAdView.setVisibility(View.GONE);
                    }
                    if (mFacebookAdView != null) {
                        mFacebookAdView.setVisibility(View.GONE);
                    }
                }
            }


            // Task polls until the menu exists, then shows the donation or the reset item
            // according to fractionalFlag, which this callback has just settled.
            Thread thread = new Thread(new Task());
            thread.start();
        }
    };

    /**
     * Indexes of the last choice in the donation and share dialogs, preselected when each dialog
     * opens again.
     */
    int mWhichDonation = 0;
    int mWhichVersion = 0;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restoring both flags before the service connects lets onServiceConnected skip the
        // purchase query and keep the ads hidden across recreation.
        if (savedInstanceState != null) {
            fractionalFlag = savedInstanceState.getBoolean(DONATION_KEY);
            restartFlag = savedInstanceState.getBoolean(RESTART_KEY);
        }

        mAdView = findViewById(R.id.adView);
        handler = new Handler();

        // The bind intent names its package explicitly. Binding is asynchronous, so mService stays
        // null until onServiceConnected runs.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        mDonationSelected = getResources().getStringArray(R.array.donation_google_catalog_keys)[0];

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        decEdit = findViewById(R.id.decEditText);
        binEdit = findViewById(R.id.binEditText);
        octEdit = findViewById(R.id.octEditText);
        hexEdit = findViewById(R.id.hexEditText);

        decEdit.requestFocus();

        // Posted so that it runs after the first layout pass, when getWidth returns real sizes;
        // capping each field at that width keeps long results from widening it.
        decEdit.post(new Runnable() {
            @Override
            public void run() {
                binEdit.setMaxWidth(binEdit.getWidth());
                decEdit.setMaxWidth(decEdit.getWidth());
                octEdit.setMaxWidth(octEdit.getWidth());
                hexEdit.setMaxWidth(hexEdit.getWidth());
            }
        });

        // Decimal is the source base here: each edit is validated, converted into the three other
        // bases, and pushed to their fields.
        decEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

                // Consumes the change made by clearTexts: only the cache is reset and no
                // conversion runs.
                if (decEmptyflag) {

                    decEmptyflag = false;
                    dec = "";

                } else {
                    // A field the user clears empties all four. clearTexts raises the flags first,
                    // so the cascade of setText calls stops after one pass.
                    if (decEdit.getText().toString().equals("")) {
                        clearTexts();
                    } else {
                        try {

                            // Converting decimal to decimal only validates the input here. The
                            // result is discarded, and any failure is sorted by the catch clauses
                            // below.
                            Mapper mapper = Mapper.getMapper(editable.toString(), Mapper.Base.DEC, Mapper.Base.DEC, fractionalFlag);
                            mapper.convert();

                        } catch (IllegalAccessError | NumberFormatException exc) {

                            // A rejected input is replaced by the exception message, with the
                            // cursor placed at its end.
                            decEdit.setText(exc.getMessage());
                            decEdit.setSelection(exc.getMessage().length());

                            // An IllegalAccessError from Mapper prompts a donation, or only a
                            // restart notice when a first donation is waiting for a restart.
                            if (exc instanceof IllegalAccessError) {

                                if (restartFlag) {
                                    showToastLong(getResources().getString(R.string.restart_required));
                                } else {
                                    showBuyDialog();
                                }
                            }
                            return;

                        } catch (IllegalArgumentException exception) {

                            // NumberFormatException extends IllegalArgumentException, so the
                            // earlier clause takes it; this clause handles the other
                            // IllegalArgumentExceptions by undoing the edit.
                            if (!editable.toString().equals("")) {

                                // Example: dec is "12" and the user types a rejected character,
                                // giving "12x" with the cursor at 3. The text reverts to "12" and
                                // the cursor goes to 2, where the character was. Math.max keeps
                                // the cursor at 0 or more; if selection minus one exceeds the
                                // restored length, the cursor goes to the end instead.
                                int selection = decEdit.getSelectionStart();

                                decEdit.setText(dec);

                                if ((selection - 1) <= decEdit.length()) {
                                    decEdit.setSelection(Math.max(selection - 1, 0));
                                } else {
                                    decEdit.setSelection(decEdit.length());
                                }
                                return;
                            } else {
                                decEdit.setText(dec);
                                decEdit.setSelection(dec.length());
                            }
                        }
                        // Stops here when this edit is the echo of a setText from another watcher
                        // that already stored the same value in dec.
                        if (decEdit.getText().toString().compareTo(dec) == 0) {
                            return;
                        }
                        try {

                            // All three targets are converted from the decimal text, and dec is
                            // then normalized by a decimal-to-decimal pass. Every cache is filled
                            // before any setText below, so the other watchers see matching text
                            // and return early.
                            Mapper mapper = Mapper.getMapper(editable.toString(), Mapper.Base.DEC, Mapper.Base.BIN, fractionalFlag);
                            bin = mapper.convert();

                            mapper = Mapper.getMapper(editable.toString(), Mapper.Base.DEC, Mapper.Base.OCT, fractionalFlag);
                            oct = mapper.convert();
                            mapper = Mapper.getMapper(editable.toString(), Mapper.Base.DEC, Mapper.Base.HEX, fractionalFlag);
                            hex = mapper.convert();
                            mapper = Mapper.getMapper(editable.toString(), Mapper.Base.DEC, Mapper.Base.DEC, fractionalFlag);
                            dec = mapper.convert();

                        } catch (IllegalArgumentException exc) {
                            // If a conversion fails, the later caches keep their previous values,
                            // and the fields are still set from them.
                            Log.e(TAG_LOG, exc.getMessage());
                        }
                        hexEdit.setText(hex);
                        octEdit.setText(oct);
                        binEdit.setText(bin);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // A binary edit is converted once to decimal, and octal and hexadecimal are derived from
        // that decimal string, so dec is the shared pivot.
        binEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

                if (binEmptyflag) {


                    binEmptyflag = false;
                    bin = "";

                } else {
                    if (binEdit.getText().toString().equals("")) {


                        clearTexts();
                    } else {
                        // Unlike the decimal watcher, this echo check comes before any conversion,
                        // so text set by another watcher is never parsed here.
                        if (binEdit.getText().toString().compareTo(bin) == 0) {
                            return;
                        }
                        try {

                            // Converted straight to decimal; the catch clauses work as in the
                            // decimal watcher but restore from the bin cache.
                            Mapper mapper = Mapper.getMapper(editable.toString(), Mapper.Base.BIN, Mapper.Base.DEC, fractionalFlag);
                            dec = mapper.convert();

                        } catch (IllegalAccessError | NumberFormatException exc) {


                            binEdit.setText(exc.getMessage());
                            binEdit.setSelection(exc.getMessage().length());

                            if (exc instanceof IllegalAccessError) {

                                if (restartFlag) {
                                    showToastLong(getResources().getString(R.string.restart_required));
                                } else {
                                    showBuyDialog();
                                }
                            }
                            return;

                        } catch (IllegalArgumentException exception) {

                            if (!editable.toString().equals("")) {

                                int selection = binEdit.getSelectionStart();

                                binEdit.setText(bin);

                                if ((selection - 1) <= binEdit.length()) {
                                    binEdit.setSelection(Math.max(selection - 1, 0));
                                } else {
                                    binEdit.setSelection(binEdit.length());
                                }
                                return;
                            } else {
                                binEdit.setText(bin);
                                binEdit.setSelection(bin.length());
                            }
                        }
                        try {
                            // Octal and hexadecimal come from dec, not from the binary text, while
                            // bin keeps the text exactly as typed.
                            Mapper mapper = Mapper.getMapper(dec, Mapper.Base.DEC, Mapper.Base.OCT, fractionalFlag);
                            oct = mapper.convert();
                            mapper = Mapper.getMapper(dec, Mapper.Base.DEC, Mapper.Base.HEX, fractionalFlag);
                            hex = mapper.convert();
                            bin = binEdit.getText().toString();
                        } catch (IllegalArgumentException exc) {
                            Log.e(TAG_LOG, exc.getMessage());
                        }
                        // Setting decEdit runs the decimal watcher, which validates the text and
                        // then returns because it equals dec.
                        decEdit.setText(dec);
                        octEdit.setText(oct);
                        hexEdit.setText(hex);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Works like the binary watcher, with octal as the edited base and dec as the pivot.
        octEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

                if (octEmptyflag) {

                    octEmptyflag = false;
                    oct = "";

                } else {
                    if (octEdit.getText().toString().equals("")) {
                        clearTexts();
                    } else {
                        if (octEdit.getText().toString().compareTo(oct) == 0) {
                            return;
                        }
                        try {

                            Mapper mapper = Mapper.getMapper(editable.toString(), Mapper.Base.OCT, Mapper.Base.DEC, fractionalFlag);
                            dec = mapper.convert();

                        } catch (IllegalAccessError | NumberFormatException exc) {

                            octEdit.setText(exc.getMessage());
                            octEdit.setSelection(exc.getMessage().length());

                            if (exc instanceof IllegalAccessError) {

                                if (restartFlag) {
                                    showToastLong(getResources().getString(R.string.restart_required));
                                } else {
                                    showBuyDialog();
                                }
                            }
                            return;
                        } catch (IllegalArgumentException exception) {

                            if (!editable.toString().equals("")) {
                                int selection = octEdit.getSelectionStart();
                                octEdit.setText(oct);
                                if ((selection - 1) <= octEdit.length()) {
                                    octEdit.setSelection(Math.max(selection - 1, 0));
                                } else {
                                    octEdit.setSelection(octEdit.length());
                                }
                                return;
                            } else {
                                octEdit.setText(oct);
                                octEdit.setSelection(oct.length());
                            }
                        }
                        try {
                            // oct is recomputed through dec here, but the typed text overwrites it
                            // at the end, after the other fields have been set.
                            Mapper mapper = Mapper.getMapper(dec, Mapper.Base.DEC, Mapper.Base.OCT, fractionalFlag);
                            oct = mapper.convert();
                            mapper = Mapper.getMapper(dec, Mapper.Base.DEC, Mapper.Base.HEX, fractionalFlag);
                            hex = mapper.convert();
                            mapper = Mapper.getMapper(dec, Mapper.Base.DEC, Mapper.Base.BIN, fractionalFlag);
                            bin = mapper.convert();
                        } catch (IllegalArgumentException exc) {
                            Log.e(TAG_LOG, exc.getMessage());
                        }
                        binEdit.setText(bin);
                        decEdit.setText(dec);
                        hexEdit.setText(hex);
                        // Stored last, so the cache holds the typed text that later echoes and
                        // edits compare against.
                        oct = octEdit.getText().toString();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Works like the binary watcher, with hexadecimal as the edited base; the typed text is
        // kept rather than a converted form.
        hexEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

                if (hexEmptyflag) {

                    hexEmptyflag = false;
                    hex = "";

                } else {
                    if (hexEdit.getText().toString().equals("")) {
                        clearTexts();
                    } else {
                        if (hexEdit.getText().toString().compareTo(hex) == 0) {
                            return;
                        }
                        try {

                            Mapper mapper = Mapper.getMapper(editable.toString(), Mapper.Base.HEX, Mapper.Base.DEC, fractionalFlag);
                            dec = mapper.convert();

                        } catch (IllegalAccessError | NumberFormatException exc) {

                            hexEdit.setText(exc.getMessage());
                            hexEdit.setSelection(exc.getMessage().length());

                            if (exc instanceof IllegalAccessError) {

                                if (restartFlag) {
                                    showToastLong(getResources().getString(R.string.restart_required));
                                } else {
                                    showBuyDialog();
                                }
                            }
                            return;
                        } catch (IllegalArgumentException exception) {

                            if (!editable.toString().equals("")) {

                                int selection = hexEdit.getSelectionStart();
                                hexEdit.setText(hex);
                                if ((selection - 1) <= hexEdit.length()) {
                                    hexEdit.setSelection(Math.max(selection - 1, 0));
                                } else {
                                    hexEdit.setSelection(hexEdit.length());
                                }
                                return;
                            } else {
                                // This is the only branch that upper-cases restored hexadecimal
                                // text.
                                hexEdit.setText(hex.toUpperCase(Locale.US));
                                hexEdit.setSelection(hex.length());
                            }
                        }
                        try {

                            // The typed hexadecimal text is cached as it is, before octal and
                            // binary are derived from dec.
                            hex = hexEdit.getText().toString();
                            Mapper mapper = Mapper.getMapper(dec, Mapper.Base.DEC, Mapper.Base.OCT, fractionalFlag);
                            oct = mapper.convert();
                            mapper = Mapper.getMapper(dec, Mapper.Base.DEC, Mapper.Base.BIN, fractionalFlag);
                            bin = mapper.convert();

                        } catch (IllegalArgumentException exc) {
                            Log.e(TAG_LOG, exc.getMessage());
                        }
                        binEdit.setText(bin);
                        decEdit.setText(dec);
                        octEdit.setText(oct);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two flags are saved. Restoring them keeps a donor's ads hidden and keeps a
        // pending restart notice after recreation.
        outState.putBoolean(DONATION_KEY, fractionalFlag);
        outState.putBoolean(RESTART_KEY, restartFlag);
    }

    /**
     * Raises every empty flag before clearing, so each field's watcher consumes one clear and none
     * of them converts or calls clearTexts again.
     */
    public void clearTexts() {

        decEmptyflag = true;
        binEmptyflag = true;
        octEmptyflag = true;
        hexEmptyflag = true;

        hexEdit.setText("");
        binEdit.setText("");
        decEdit.setText("");
        octEdit.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Kept for editToolbarButtons, which Task calls again until this reference exists.
        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch ends by returning true, so any item, known or not, is reported as handled.
        int id = item.getItemId();

        if (id == R.id.donation) {
            showBuyDialog();
        } else if (id == R.id.itemShare) {

                // The list preselects mWhichVersion, and the positive button uses that index into
                // app_share_versions_values, so the two arrays must match in order and length.
                new MaterialDialog.Builder(this)
                        .title(R.string.share)
                        .content(getString(R.string.select_a_version))
                        .items(R.array.app_share_versions)
                        .alwaysCallSingleChoiceCallback()
                        .itemsCallbackSingleChoice(mWhichVersion, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // alwaysCallSingleChoiceCallback makes this run on each tap, so
                                // the index is current when the positive button is pressed.
                                mWhichVersion = which;

                                return true;
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");

                                String shareBody = getResources().getStringArray(R.array.app_share_versions_values)[mWhichVersion];
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getResources().getString(R.string.app_name));
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(shareIntent, MainActivity.this.getResources().getString(R.string.share)));
                            }
                        })
                        .positiveText(R.string.share)
                        .negativeText(R.string.cancel)
                        .show();

            } else if (id == R.id.otherApps) {
                // Store links use the market scheme, which an installed store app must handle.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://search?q=pub:Example Developer"));
                startActivity(i);
            } else if (id == R.id.rateMe) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.example.multiplebaseconverter"));
                startActivity(i);

            } else if (id == R.id.itemReset) {
                // Clearing only the decimal field is enough: its watcher sees empty text and calls
                // clearTexts for all four fields.
                decEdit.setText("");
            } else if (id == R.id.itemPaper) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://blog.example/base-conversion-of-unsigned-floating.html"));
                startActivity(i);
            }
            return true;

        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On devices whose Build.BRAND matches the checked string, the menu key's down event is
        // consumed, and onKeyUp opens the options menu instead.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && "LGE".equalsIgnoreCase(Build.BRAND)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && "LGE".equalsIgnoreCase(Build.BRAND)) {
            openOptionsMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * A restore value of true means a donation is owned, so the donation item is hidden and the
     * reset item is shown; false does the opposite.
     */
    private void editToolbarButtons(boolean restore) {

        try {
            if (restore) {

                mMenu.findItem(R.id.donation).setVisible(false);
                mMenu.findItem(R.id.itemReset).setVisible(true);
            } else {

                mMenu.findItem(R.id.donation).setVisible(true);
                mMenu.findItem(R.id.itemReset).setVisible(false);
            }
            // Stops the polling Task once the menu has been updated
            mDone = true;
        } catch (NullPointerException nullPointerException) {
            // A null mMenu lands here when onCreateOptionsMenu has not run yet. mDone stays false,
            // so Task tries again a second later.
            Log.e(TAG_LOG, "null");
        }
    }

    private void loadFacebookBannerAd() {
        // Built in code with a fixed banner height of 50 and added to the main layout.
        mFacebookAdView = new com.facebook.ads.AdView(this, getString(R.string.facebook_banner_placement_id), AdSize.BANNER_HEIGHT_50);

        final RelativeLayout layout = findViewById(R.id.relativeLayoutMain);
        layout.addView(mFacebookAdView);

        // addView gave the banner RelativeLayout params, which this cast relies on; the two rules
        // pin the banner to the bottom centre.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFacebookAdView.getLayoutParams();

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mFacebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // When the load fails, the AdMob banner in the layout is requested instead and is
                // hidden if it also fails; the Facebook view is hidden in either case.
                if (adError != null) {
                    Log.e(TAG_LOG, adError.getErrorMessage());
                }

                // Fall back to the AdMob banner
                AdRequest adRequest = new AdRequest.Builder().build();

                mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hide the ad view.
                        mAdView.setVisibility(View.GONE);
                    }
                });
                mAdView.loadAd(adRequest);
                mFacebookAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Makes the containing layout visible once a banner arrives.
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        mFacebookAdView.loadAd();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only while a proxy is held; after a disconnect mService is null and the unbind
        // is skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }

        if (mFacebookAdView != null) {
            mFacebookAdView.destroy();
        }
    }

    /**
     * Needs a connected mService. Asks billing API version 3 for a buy intent for an in-app
     * product with an empty payload. A response code of 0 launches the purchase screen with
     * request code 1001, which onActivityResult matches; any other code is shown as a toast.
     */
    private void processPurchase(String productID) throws Exception {
        /*Request a buy intent for the selected product*/
        Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productID, "inapp", "");

        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

        if (responseCode == 0) {

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            /*Launch the purchase flow; the result arrives in onActivityResult*/
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);

        } else {
            showErrorMessage(responseCode);
        }
    }

    /**
     * Returns true as soon as one owned in-app product id appears in donation_google_catalog_keys.
     * A nonzero response code, a missing list or no match returns false, and remote failures
     * propagate to the caller.
     */
    private boolean queryForPurchase() throws Exception {
        /*Check to see if the donation was processed*/
        /*------------------------------------------*/
        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

        int responseCode = ownedItems.getInt("RESPONSE_CODE");

        if (responseCode == 0) {

            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

            if (ownedSkus != null) {
                for (int indexInt = 0; indexInt < ownedSkus.size(); indexInt++) {

                    String productID = ownedSkus.get(indexInt);

                    String[] donations = getResources().getStringArray(R.array.donation_google_catalog_keys);

                    List<String> items = Arrays.asList(donations);

                    if (items.contains(productID)) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only the purchase flow that processPurchase starts with request code 1001 and
        // that ends with RESULT_OK; a missing RESPONSE_CODE counts as 0.
        if (requestCode == 1001) {

            if (resultCode == RESULT_OK) {

                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

                if (responseCode == 0) {

                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                    if (purchaseData == null) {
                        return;
                    }

                    JSONObject jo;

                    try {

                        jo = new JSONObject(purchaseData);

                        // Reading productId sends a purchase record without that key into the
                        // JSONException toast; the value itself is not kept.
                        jo.getString("productId");

                        Integer purchaseState = jo.getInt("purchaseState");

                        // A purchaseState of 0 is treated as a completed purchase.
                        if (Integer.valueOf(0).equals(purchaseState)) {

                            // Shows the reset item and hides the donation item right away.
                            // fractionalFlag is not changed here; the purchase query sets it on
                            // the next service connection.
                            editToolbarButtons(true);

                            // Example: a stored count of 0 becomes 1, so the restart toast shows
                            // and restartFlag is set; a stored 1 becomes 2 and no toast appears.
                            // The new count is saved in both cases.
                            int purchasesCount = PreferenceUtils.getIntPreferences(this, "purchasesCountKey");
                            ++purchasesCount;

                            if (purchasesCount <= 1) {

                                showToastLong(getResources().getString(R.string.restart_required));
                                restartFlag = true;
                                mShowBannerFlag = false;
                            }

                            PreferenceUtils.saveIntPreferences(this, purchasesCount, "purchasesCountKey");
                        }

                    } catch (JSONException json) {

                        String errorMessage = "Something went wrong in the purchase process";

                        showToastShort(errorMessage);
                    }
                } else {
                    showErrorMessage(responseCode);
                }
            }
        }
    }

    /**
     * Turns a billing response code into a short toast; codes not listed, including 2, give the
     * unknown-error message.
     */
    private void showErrorMessage(int responseCode) {

        switch (responseCode) {
            case 1:
                showToastShort("User pressed back or canceled a dialog");
                break;
            case 3:
                showToastShort("This billing API version is not supported");
                break;
            case 4:
                showToastShort("Requested SKU is not available for purchase");
                break;
            case 5:
                showToastShort("Invalid arguments provided to the API");
                break;
            case 6:
                showToastShort("Fatal error during the API action");
                break;
            case 7:
                showToastShort("Failure to purchase since item is already owned");
                break;
            case 8:
                showToastShort("Failure to consume since item is not owned");
                break;
            default:
                showToastShort("Unknown error!");
                break;
        }
    }

    private void showToastShort(String message) {
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    private void showToastLong(String message) {
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Runs on its own thread: it sleeps one second, then posts editToolbarButtons with the current
     * fractionalFlag to the main thread, and repeats until mDone is set. Several posts can queue
     * before the first one succeeds, and each repeats the same menu update.
     */
    class Task implements Runnable {

        @Override
        public void run() {

            // Retries every second until the menu is available and updated
            while (!mDone) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exc) {
                    // An interrupt is only logged, and the loop carries on.
                    Log.e(TAG_LOG, exc.getMessage());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        editToolbarButtons(fractionalFlag);
                    }
                });
            }
        }

    }

    /**
     * Labels come from donation_google_catalog_values and product keys from
     * donation_google_catalog_keys, matched by index, so the two arrays must line up.
     */
    private void showBuyDialog() {

        String donationMessage = String.format("%s %s", getString(R.string.donation_text_1), getString(R.string.donation_text_2));

        new MaterialDialog.Builder(this)
                .title(R.string.donation)
                .content(donationMessage)
                .items(R.array.donation_google_catalog_values)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(mWhichDonation, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        mWhichDonation = which;
                        mDonationSelected = getResources().getStringArray(R.array.donation_google_catalog_keys)[which];

                        return true;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        try {

                            // An empty key shows a toast instead of starting a purchase. Any
                            // failure from processPurchase, including a billing service that has
                            // not connected, is only logged.
                            if (TextUtils.isEmpty(mDonationSelected)) {
                                showToastShort(getString(R.string.toast_no_items_selected));
                            } else {
                                processPurchase(mDonationSelected);
                            }
                        } catch (Exception exc) {
                            Log.e(TAG_LOG, exc.getMessage());
                        }
                    }
                })
                .positiveText(R.string.donate)
                .negativeText(R.string.cancel)
                .show();
    }


    /**
     * Shows the Facebook interstitial as soon as it loads. On a load error it sets up an AdMob
     * interstitial whose close finishes the activity, then calls requestNewInterstitial and sets
     * mShowBannerFlag.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // Interstitial ad failed to load
                mAdmobInterstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
                mAdmobInterstitial.setAdUnitId(getString(R.string.banner_ad_unit_id));

                mAdmobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Close the activity
                        finish();
                    }
                });

                // requestNewInterstitial builds a new instance and assigns it to
                // mAdmobInterstitial.
                requestNewInterstitial();

                mShowBannerFlag = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Creates an AdMob interstitial with the banner_ad_unit_id string and loads it with a default
     * request; onAdLoaded shows it, so it appears as soon as it is ready.
     */
    private void requestNewInterstitial() {

        mAdmobInterstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mAdmobInterstitial.setAdUnitId(getString(R.string.banner_ad_unit_id));

        mAdmobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                mAdmobInterstitial.show();
            }

            @Override
            public void onAdClosed() {
            }
        });

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        mAdmobInterstitial.loadAd(adRequest);
    }

    /**
     * Fixes the activity to the orientation it has now: rotation 0 maps to portrait, 90 to
     * landscape, 180 to reverse portrait, 270 to reverse landscape, and anything else to no
     * sensor. The context must be an Activity because of the cast.
     */
    private static void lockOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int rotation = display.getRotation();

        if (rotation == Surface.ROTATION_0) {

            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotation == Surface.ROTATION_270) {

            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (rotation == Surface.ROTATION_90) {

            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotation == Surface.ROTATION_180) {

            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {

            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    public boolean isRadioAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // True when the system reports any active network, whatever that network's connected
        // state.
        return cm.getActiveNetworkInfo() != null;
    }
}
