/*
 * Checks MainActivity's step counter, sensitivity bar and dialogs by driving it through
 * Robolectric without a device. Each test first calls start, which builds the activity and may
 * register a shadow accelerometer. The helpers then work on that activity: feed pushes x-axis
 * readings to the registered listeners and returns the step count label, setSensitivity moves the
 * seek bar, and dialog and click inspect and answer the latest alert. The fields hold the current
 * controller, activity, sensor manager and sensor, and each start call replaces them.
 */
package com.example.micha.krokomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Starts MainActivity in Robolectric, whose sensor shadow stands in for the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // x-axis readings: the three-axis mean swings 20 between 240 and 220 (a walk), or 4 (a wobble)
    private static final float[] WALK = {0, 5, 10, 15, 10, 5, 0, 5, 10, 15, 10, 5, 0, 5, 10, 15, 10, 5, 0, 5, 10, 15, 10, 5, 0};
    private static final float[] WOBBLE = {0, 3, 0, 3, 0, 3, 0, 3};

    private SensorManager manazer;
    private Sensor akcelerometer;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(boolean withAccelerometer) {
        controller = Robolectric.buildActivity(MainActivity.class);
        manazer = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        if (withAccelerometer) {
            akcelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(manazer).addSensor(akcelerometer);
        }
        // The sensor is added before setup() so it already exists while the activity is created;
        // start(false) leaves it out, which leads to the error dialog instead.
        activity = controller.setup().get();
    }

    private String feed(float... xs) {
        for (float x : xs) {
            // Only x varies while y and z stay 0, and the label is read once after the whole
            // sequence, so the result is the count after the last reading.
            shadowOf(manazer).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(akcelerometer).setValues(new float[] {x, 0, 0}).build());
        }
        return text(R.id.textPocetKrokovData);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setSensitivity(int progress) {
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(progress);
        // Moving the bar must also update the sensitivity label.
        assertEquals(Integer.toString(progress), text(R.id.textcitlivostData));
    }

    private AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's handling and the dialog's dismissal are posted to the main looper, so
        // idling runs them before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsShowingSensitivity35OnTheSeekBar() {
        start(true);
        SeekBar bar = activity.findViewById(R.id.seekBar1);
        assertEquals("35", text(R.id.textcitlivostData));
        assertEquals(35, bar.getProgress());
        assertEquals(45, bar.getMax());
        assertEquals("0", text(R.id.textPocetKrokovData));
    }

    @Test
    public void countsWalkingStepsButNotAWobble() {
        start(true);
        assertEquals("0", feed(WOBBLE));
        assertEquals("3", feed(WALK));
    }

    @Test
    public void seekBarSetsTheThreshold() {
        start(true);
        // Higher progress lowers the threshold: at 45 the wobble, ignored at the default 35,
        // counts 3 steps, and at 0 the walk adds none, so the total stays 3.
        setSensitivity(45);
        assertEquals("3", feed(WOBBLE));
        setSensitivity(0);
        assertEquals("3", feed(WALK));
    }

    @Test
    public void resetStartsTheCountAgainAndKeepsTheThreshold() {
        start(true);
        assertEquals("3", feed(WALK));
        setSensitivity(0);
        activity.findViewById(R.id.buttonVynulovat).performClick();
        assertEquals("Pocet krokov vynulovany", ShadowToast.getTextOfLatestToast());
        // The reset does not redraw the label, which shows 0 only after the next reading; the walk
        // after that still adds nothing, so the threshold set at 0 survived the reset.
        assertEquals("3", text(R.id.textPocetKrokovData));
        assertEquals("0", feed(0));
        assertEquals("0", feed(WALK));
    }

    @Test
    public void withoutAccelerometerTheErrorDialogClosesTheApp() {
        start(false);
        click(dialog("Chyba senzor akceleracie."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeClosing() {
        start(true);
        activity.onBackPressed();
        AlertDialog dialog = dialog("Ukoncit aplikaciu?");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button only closes the dialog and the activity keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(dialog("Ukoncit aplikaciu?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Finishing alone leaves the one sensor listener registered; it is gone only after
        // destroy.
        assertEquals(1, shadowOf(manazer).getListeners().size());
        controller.destroy();
        assertTrue(shadowOf(manazer).getListeners().isEmpty());
    }

    // The step rule: a swing counts once it passes the threshold, lies between 2/3 and 3 times the
    // swing before it, and ends a minimum/maximum pair that has no count yet.
    @Test
    public void stepRuleCountsOncePerMinimumMaximumPair() {
        start(true);
        String[] shown = new String[8];
        for (int i = 0; i < shown.length; i++) {
            // At the default sensitivity the first count comes on the fourth reading (0, 15, 0,
            // 15), and each later 0-then-15 pair adds one, so eight readings end at 3.
            shown[i] = feed(i % 2 == 0 ? 0 : 15);
        }
        assertEquals("[0, 0, 0, 1, 1, 2, 2, 3]", Arrays.toString(shown));
    }

    @Test
    public void stepRuleRejectsASwingFarLargerOrSmallerThanTheOneBefore() {
        start(true);
        // After 0, 15, 0, 15, 0, 15 the count is 2; the swing down to -37.5 is 52.5, which is 3.5
        // times the previous 15, and the count stays 2 through the last reading.
        assertEquals("2", feed(0, 15, 0, 15, 0, 15, -37.5f, 15));
        // Rebuilding starts a fresh activity with a zero count; here the swing down to 6 is 9,
        // which is 0.6 times the previous 15 and so below 2/3.
        start(true);
        assertEquals("2", feed(0, 15, 0, 15, 0, 15, 6, 15));
    }
}
