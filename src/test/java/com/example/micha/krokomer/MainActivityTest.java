package com.example.micha.krokomer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/** Starts MainActivity in Robolectric, whose sensor shadow stands in for the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SensorManager manazer;
    private Sensor akcelerometer;
    private MainActivity activity;

    private void start(boolean withAccelerometer) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        manazer = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        if (withAccelerometer) {
            akcelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(manazer).addSensor(akcelerometer);
        }
        activity = controller.setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
}
