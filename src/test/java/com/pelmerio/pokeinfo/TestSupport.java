package com.pelmerio.pokeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: starting the app as a user does, following the screens it
 * opens, and waiting for work that runs on background threads.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Opens the home screen and waits until its database copy has finished and the progress
     * dialog is closed.
     */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the activity that the given one asked for last, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first view under root whose text is the given one, or null.
     */
    public static TextView findByText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The texts of the shown views under root, depth first.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The top-left pixel of the asset image (R.id.AIVPicture) under view; each creature's
     * placeholder image has its own colour.
     */
    public static int imageColour(View view) {
        ImageView image = view.findViewById(R.id.AIVPicture);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Clicks the view with the given text on the activity's screen, or, as a tap does, the
     * nearest clickable view that holds it.
     */
    public static void click(Activity activity, String text) {
        View view = findByText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog on top, as the user sees it.
     */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Picks the item with the given text in the menu dialog on top, as a tap on its row does.
     */
    public static void choose(String text) {
        View row = findByText(dialog().getWindow().getDecorView(), text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the TextView with the given id under root.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The text of the TextView with the given id in the activity.
     */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The "name" column of each row in the activity's list, in list order.
     */
    public static List<String> names(Activity activity) {
        ListView list = activity.findViewById(R.id.ListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Map<?, ?>) list.getItemAtPosition(i)).get("name").toString());
        }
        return names;
    }

    /**
     * Waits until the activity's list holds rows with these names, since a search filters it on
     * another thread, and fails with the names it holds if it never does.
     */
    public static void assertNames(Activity activity, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            idleUntil(() -> names(activity).equals(want));
        } catch (AssertionError timedOut) {
            assertEquals(want, names(activity));
        }
    }

    /**
     * Taps the row with the given name in the activity's list and starts the screen it asks for.
     */
    public static <T extends Activity> T openRow(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.ListView);
        int position = names(activity).indexOf(name);
        assertTrue(name, position >= 0);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return next(activity);
    }

    /**
     * Asserts that the image view shows the given asset picture. Each placeholder picture is one
     * colour of its own, so one pixel tells them apart.
     */
    public static void assertShows(String asset, ImageView view) {
        assertTrue(asset, view.getDrawable() instanceof BitmapDrawable);
        try (InputStream in = view.getContext().getAssets().open(asset)) {
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(asset, BitmapFactory.decodeStream(in).getPixel(0, 0), shown.getPixel(0, 0));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The first list under root, or null.
     */
    public static ListView findList(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
