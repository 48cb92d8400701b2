/*
 * Runs the app once under Robolectric for a person to look at, not to check. It binds an unpaid
 * billing service, launches the launcher activity and may type a number into a field chosen by
 * system properties. It then prints the four fields and the visible menu titles and writes a PNG
 * of the window. Device does the binding, launching and waiting, and its Task wait must end before
 * mMenu is read.
 */
package it.seldalin.multiplebaseconverter.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.PlayStoreBillingService;

import it.seldalin.multiplebaseconverter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do, with Robolectric as the device. Not a test: run it with
 * {@code mvn -B test -Dtest=LaunchApp [-Dfield=dec|bin|oct|hex -Dnumber=N]}. It prints the four
 * fields and the visible menu items, and saves the screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Device.installPlayStore(new PlayStoreBillingService(RuntimeEnvironment.getApplication()));
        MainActivity activity = Device.launch().get();

        String field = System.getProperty("field");
        if (field != null) {
            // Any value but "bin", "oct" or "hex", including "dec" or a misspelling, picks the
            // decimal field.
            int id = field.equals("bin") ? R.id.binEditText : field.equals("oct") ? R.id.octEditText
                    : field.equals("hex") ? R.id.hexEditText : R.id.decEditText;
            // Without -Dnumber the empty default types nothing, so only the focus moves.
            Device.type((EditText) activity.findViewById(id), System.getProperty("number", ""));
        }
        // Returns at once if the Task has already set mDone; otherwise it idles the looper for up
        // to ten seconds.
        Device.awaitTask(activity);

        System.out.println("decimal:     " + activity.decEdit.getText());
        System.out.println("binary:      " + activity.binEdit.getText());
        System.out.println("octal:       " + activity.octEdit.getText());
        System.out.println("hexadecimal: " + activity.hexEdit.getText());
        Menu menu = activity.mMenu;
        StringBuilder items = new StringBuilder("menu:");
        // A null mMenu skips the loop and prints just "menu:".
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(' ').append('[').append(menu.getItem(i).getTitle()).append(']');
            }
        }
        System.out.println(items);

        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist.
        File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:  " + file.getAbsolutePath());
    }
}
