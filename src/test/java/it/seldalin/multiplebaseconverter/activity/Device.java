package it.seldalin.multiplebaseconverter.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's part in a run of the app under Robolectric: the Play Store answers the billing bind
 * intent, the launcher starts the app's launcher activity, and the user types into a field.
 */
final class Device {

    private Device() {
    }

    /** Registers the billing service for MainActivity's bind intent, as an installed Play Store. */
    static void installPlayStore(IInAppBillingService.Stub billingService) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billingService);
    }

    /** Starts the activity named by the launcher intent and waits for its polling Task. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<MainActivity> activityClass = (Class<MainActivity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
        awaitTask(controller.get());
        return controller;
    }

    /** Lets the main looper run until the polling Task has updated the menu. */
    static void awaitTask(MainActivity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !activity.mDone && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the characters one by one at the end of the field, as a keyboard does. */
    static void type(EditText field, String characters) {
        field.requestFocus();
        for (char character : characters.toCharArray()) {
            field.getText().append(character);
        }
    }
}
