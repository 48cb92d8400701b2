/*
 * Drives MainActivity through Robolectric the way a user would. It checks conversion between the
 * four base fields, the donation rules that gate fractional input, the billing purchase flow, ads,
 * sharing, links and the LG menu key. Before each test a billing service that owns nothing is
 * registered, so a launch is unpaid unless a test registers its own TestStore. Device.launch then
 * waits for the polling Task, so mMenu and the banners reflect the store's answer. Helpers idle
 * the main looper after actions, so posted dialogs, toasts and menu changes have happened before
 * assertions.
 */
package it.seldalin.multiplebaseconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.gms.ads.AdView;

import it.seldalin.multiplebaseconverter.MyApplication;
import it.seldalin.multiplebaseconverter.R;
import it.seldalin.multiplebaseconverter.util.PreferenceUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Parseable purchase data for donation_small, passed as INAPP_PURCHASE_DATA through
     * purchaseResult to stand for a successful donation.
     */
    private static final String PURCHASED = "{\"productId\":\"donation_small\",\"purchaseState\":0}";

    /** A Play Store that answers from the test: the donations it lists as owned, its buy answer. */
    private static class TestStore extends IInAppBillingService.Stub {

        /**
         * getPurchases hands this list back as the owned items; launchPaid puts donation_medium
         * here so the launch finds a donation owned.
         */
        final ArrayList<String> owned = new ArrayList<>();
        /**
         * Sent back as RESPONSE_CODE with no BUY_INTENT, so the activity gets no purchase screen
         * to start; the error test sets 7.
         */
        int buyResponseCode;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", buyResponseCode);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // The live list goes into the answer, so adding to owned before the launch is enough.
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
            return answer;
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void installPlayStore() {
        // Registered before every test, this service lists nothing owned, so a plain
        // Device.launch() starts an unpaid user.
        Device.installPlayStore(new PlayStoreBillingService(application));
    }

    private static MainActivity launchPaid() throws Exception {
        TestStore store = new TestStore();
        store.owned.add("donation_medium");
        // Registered after the @Before service for the same bind intent, so the launch binds to
        // this store instead.
        Device.installPlayStore(store);
        return Device.launch().get();
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so callbacks the activity posted are
        // done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] fields(MainActivity activity) {
        return new String[]{activity.decEdit.getText().toString(), activity.binEdit.getText().toString(),
                activity.octEdit.getText().toString(), activity.hexEdit.getText().toString()};
    }

    private static void assertFields(MainActivity activity, String dec, String bin, String oct, String hex) {
        // The fields are joined into one string so that a failure shows all four side by side, in
        // dec, bin, oct, hex order.
        assertEquals(String.join(" ", dec, bin, oct, hex), String.join(" ", fields(activity)));
    }

    private static boolean visible(MainActivity activity, int itemId) {
        // Needs mMenu, which exists once Device.launch has waited for the Task; an id missing from
        // the menu gives a NullPointerException.
        return activity.mMenu.findItem(itemId).isVisible();
    }

    private static void select(MainActivity activity, int itemId) {
        // Calls the handler directly instead of opening the toolbar menu.
        activity.onOptionsItemSelected(activity.mMenu.findItem(itemId));
        idle();
    }

    private static MaterialDialog latestDialog() {
        // Idles first so that a dialog shown from posted work is the one returned; the cast fails
        // if the latest dialog is not a MaterialDialog.
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseAndConfirm(MaterialDialog dialog, int item) {
        // The view holder exists only once the list is laid out, so the dialog must come from
        // latestDialog, which idles.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static Intent purchaseResult(String purchaseData, int responseCode) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode).putExtra("INAPP_PURCHASE_DATA", purchaseData);
    }

    @Test
    public void launchShowsFieldsMenuAndBannerForUnpaidUser() throws Exception {
        MainActivity activity = Device.launch().get();

        assertTrue(application instanceof MyApplication);
        assertNotNull(activity.getSupportActionBar());
        assertFields(activity, "", "", "", "");
        assertTrue(activity.decEdit.hasFocus());
        assertNotNull(activity.mService);
        AdView adView = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The banner's loadAd writes "Ad", so the text shows that an ad was requested and loaded
        // for the unpaid user.
        assertEquals("Ad", adView.getText().toString());
        assertTrue(visible(activity, R.id.donation));
        assertFalse(visible(activity, R.id.itemReset));
    }

    @Test
    public void typingIntoAnyFieldFillsTheOtherThree() throws Exception {
        MainActivity activity = Device.launch().get();
        EditText[] edits = {activity.decEdit, activity.binEdit, activity.octEdit, activity.hexEdit};
        String[] values = {"255", "11111111", "377", "FF"};

        for (int i = 0; i < edits.length; i++) {
            // Each field is cleared first, so the value typed in the previous round is not
            // extended.
            edits[i].setText("");
            Device.type(edits[i], values[i]);
            // 255 is FF in hex, 377 in octal and 11111111 in binary, so every starting field must
            // end with the same four strings.
            assertFields(activity, "255", "11111111", "377", "FF");
        }
    }

    @Test
    public void badDigitOrValueAboveIntRangeIsTakenBack() throws Exception {
        MainActivity activity = Device.launch().get();

        // "2" is no binary digit and is removed, which leaves 101, that is 5 in decimal, octal and
        // hex.
        Device.type(activity.binEdit, "1012");
        assertFields(activity, "5", "101", "5", "5");
        activity.hexEdit.setText("");
        // G is taken back in the same way, so only F, which is 15, stays.
        Device.type(activity.hexEdit, "FG");
        assertFields(activity, "15", "1111", "17", "F");
        activity.decEdit.setText("");
        // Typed one digit at a time, 214748364 is still in range; the final 8 would make
        // 2147483648, one above Integer.MAX_VALUE, so it is dropped.
        Device.type(activity.decEdit, "2147483648");
        // 214748364 is 0xCCCCCCC, hence the repeating 1100 in binary and 1463 in octal.
        assertFields(activity, "214748364", "1100110011001100110011001100", "1463146314", "CCCCCCC");
        // The cursor ends after the nine digits that remain.
        assertEquals(9, activity.decEdit.getSelectionStart());
    }

    @Test
    public void emptyingAFieldOrResetClearsAll() throws Exception {
        MainActivity activity = Device.launch().get();

        Device.type(activity.octEdit, "17");
        // Emptying one field empties the other three.
        activity.octEdit.setText("");
        assertFields(activity, "", "", "", "");

        Device.type(activity.hexEdit, "1A");
        select(activity, R.id.itemReset);
        assertFields(activity, "", "", "", "");
        Device.type(activity.binEdit, "2");
        // A rejected digit typed into an empty field leaves all four fields empty.
        assertFields(activity, "", "", "", "");
    }

    @Test
    public void separatorWithoutDonationIsRefusedAndOpensDonationDialog() throws Exception {
        MainActivity activity = Device.launch().get();

        // Without a donation the separator is refused, the integer 10 stays converted and the
        // donation dialog opens.
        Device.type(activity.decEdit, "10.");
        assertFields(activity, "10", "1010", "12", "A");
        assertEquals(activity.getString(R.string.donation), latestDialog().getTitleView().getText().toString());
        latestDialog().dismiss();

        // 1001 is the purchase request code, as donateStartsPurchaseFlowForChosenItem checks; this
        // records a donation with no restart.
        activity.onActivityResult(1001, Activity.RESULT_OK, purchaseResult(PURCHASED, 0));
        ShadowToast.reset();
        // A donation that is paid but not yet restarted still refuses the separator, now with a
        // toast instead of the dialog.
        Device.type(activity.binEdit, ".");
        assertEquals("1010", activity.binEdit.getText().toString());
        assertEquals(activity.getString(R.string.restart_required), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one dismissed above, which shows that no new donation
        // dialog was opened.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void ownedDonationConvertsFractions() throws Exception {
        MainActivity activity = launchPaid();

        Device.type(activity.decEdit, "10.25");
        // 0.25 is 0.01 in binary, 0.2 in octal (2/8) and 0.4 in hex (4/16).
        assertFields(activity, "10.25", "1010.01", "12.2", "A.4");
        activity.hexEdit.setText("");
        Device.type(activity.hexEdit, "A,4");
        // The comma separator stays a comma in every field.
        assertFields(activity, "10,25", "1010,01", "12,2", "A,4");
        activity.decEdit.setText("");
        Device.type(activity.decEdit, "0.2147483648");
        activity.decEdit.setSelection(0, 2);
        // Removing "0." would leave 2147483648, one above the int maximum, so the deletion is
        // taken back and the cursor ends at 0.
        activity.decEdit.getText().delete(0, 2);
        assertEquals("0.2147483648", activity.decEdit.getText().toString());
        assertEquals(0, activity.decEdit.getSelectionStart());
        // A paid user never sees the donation dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void donateStartsPurchaseFlowForChosenItem() throws Exception {
        MainActivity activity = Device.launch().get();

        select(activity, R.id.donation);
        // Position 1 of the donation list is donation_medium, the SKU checked below.
        chooseAndConfirm(latestDialog(), 1);

        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        // Sending the pending intent starts the store's purchase activity, whose sku extra carries
        // the chosen item.
        request.send();
        assertEquals("donation_medium", shadowOf(application).getNextStartedActivity().getStringExtra("sku"));
    }

    @Test
    public void buyAnswerWithErrorCodeShowsItsToast() throws Exception {
        TestStore store = new TestStore();
        store.buyResponseCode = 7;
        Device.installPlayStore(store);
        MainActivity activity = Device.launch().get();

        select(activity, R.id.donation);
        chooseAndConfirm(latestDialog(), 0);

        // With an error code no purchase intent is started, and the toast for that code appears.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals("Failure to purchase since item is already owned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseResultSwapsMenuCountsAndAsksForRestartOnce() throws Exception {
        MainActivity activity = Device.launch().get();

        activity.onActivityResult(1001, Activity.RESULT_OK, purchaseResult(PURCHASED, 0));
        // A successful result swaps donate for reset at once, without a relaunch.
        assertFalse(visible(activity, R.id.donation));
        assertTrue(visible(activity, R.id.itemReset));
        // The stored purchase count rises by one for each successful result.
        assertEquals(1, PreferenceUtils.getIntPreferences(activity, PreferenceUtils.PURCHASES_COUNT_KEY));
        assertEquals(activity.getString(R.string.restart_required), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity.onActivityResult(1001, Activity.RESULT_OK, purchaseResult(PURCHASED, 0));
        assertEquals(2, PreferenceUtils.getIntPreferences(activity, PreferenceUtils.PURCHASES_COUNT_KEY));
        // The second success is counted but asks for no second restart.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseResultErrorsShowTheirToastsAndCancelChangesNothing() throws Exception {
        MainActivity activity = Device.launch().get();

        // A nonzero RESPONSE_CODE maps to its own message even when the purchase data is valid.
        activity.onActivityResult(1001, Activity.RESULT_OK, purchaseResult(PURCHASED, 4));
        assertEquals("Requested SKU is not available for purchase", ShadowToast.getTextOfLatestToast());
        // Purchase data that is not JSON gives the generic failure toast.
        activity.onActivityResult(1001, Activity.RESULT_OK, purchaseResult("not json", 0));
        assertEquals("Something went wrong in the purchase process", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A cancel with a null intent shows no toast, leaves the menu unpaid and keeps the count
        // at 0.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(visible(activity, R.id.donation));
        assertEquals(0, PreferenceUtils.getIntPreferences(activity, PreferenceUtils.PURCHASES_COUNT_KEY));
    }

    @Test
    public void donationOwnedAtLaunchHidesBannersAndShowsReset() throws Exception {
        MainActivity activity = launchPaid();

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // An owned donation at launch hides the Google banner and leaves no visible Facebook
        // banner.
        assertNull(findFacebookBanner(activity));
        assertFalse(visible(activity, R.id.donation));
        assertTrue(visible(activity, R.id.itemReset));
    }

    private static View findFacebookBanner(MainActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.relativeLayoutMain);
        // Only direct children of the main layout are searched, and a hidden banner counts as
        // absent.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof com.facebook.ads.AdView && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void shareSendsChosenVersionThroughChooser() throws Exception {
        MainActivity activity = Device.launch().get();

        select(activity, R.id.itemShare);
        chooseAndConfirm(latestDialog(), 1);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the second share version, matching the chosen position 1.
        assertEquals(activity.getResources().getStringArray(R.array.app_share_versions_values)[1],
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenMarketAndWebAddresses() throws Exception {
        MainActivity activity = Device.launch().get();
        int[] items = {R.id.otherApps, R.id.rateMe, R.id.itemPaper};
        // otherApps and rateMe open market links, and itemPaper opens an http page.
        String[] schemes = {"market", "market", "http"};

        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            // Each select starts one activity, which is read back before the next item.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(schemes[i], view.getData().getScheme());
        }
    }

    @Test
    public void restartFlagSurvivesRecreation() throws Exception {
        ActivityController<MainActivity> controller = Device.launch();
        controller.get().onActivityResult(1001, Activity.RESULT_OK, purchaseResult(PURCHASED, 0));

        // recreate() gives a new MainActivity instance, so get() is called again afterwards.
        controller.recreate();
        MainActivity activity = controller.get();
        // The new instance runs its own polling Task before it can be checked.
        Device.awaitTask(activity);
        ShadowToast.reset();
        Device.type(activity.decEdit, "1.");

        // The restart toast, rather than the donation dialog, shows that the
        // paid-but-not-restarted state reached the new instance.
        assertEquals(activity.getString(R.string.restart_required), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void menuKeyOnLgDevicesOpensOptionsMenu() throws Exception {
        // The LG menu-key handling is chosen by this brand.
        ShadowBuild.setBrand("LGE");
        MainActivity activity = Device.launch().get();
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);

        // Key down is consumed, but the overflow menu waits for key up.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(toolbar.isOverflowMenuShowing());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // The overflow menu only shows after the looper has run.
        idle();
        assertTrue(toolbar.isOverflowMenuShowing());
    }
}
