/*
 * Counts steps from the device accelerometer and shows the count in a text view. For each sensor
 * event, the listener in the inner class maps the three axes into one averaged value. It tracks
 * whether that value is rising or falling, and on each turn it records the last minimum or
 * maximum. When the swing between them exceeds a limit and is close in size to the previous swing,
 * it adds a step. The listener shares its history arrays, counter and limit with the activity. The
 * seek bar sets the limit, and the reset button clears the history.
 */
package com.example.micha.krokomer;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Sized 6, but the listener only reads and writes index 0, which holds the previous averaged
     * value.
     */
    private float[] posledneHodnoty=new float[6];
    private float[] poslednySmer=new float[6];
    /**
     * Row 0 holds the last minimum and row 1 the last maximum, both in column 0.
     */
    private float[][] posledneExtremy=new float[6][6];//posledne minimum/maximum daneho rozmeru
    private float[] poslednyDif=new float[6];//diferencie od poslednych dvoch extremov daneho rozmeru
    /**
     * Minimum swing between the latest minimum and maximum that can count as a step; it stays 10
     * until the seek bar reports a change.
     */
    private float limit=10.0f;
    /**
     * Holds j (0 or 1) of the extremum that ended the last counted step, or -1 after a rejected
     * swing.
     */
    private int poslednaZhoda=-1;
    private int kroky=0;
    private TextView pocetKrokov;
    private TextView senzitivita;
    private SeekBar bar;
    private Button vynulovat;
    private MyListener posluchac;

    private float yOdchylka;
    private float vaha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.fullscreen_content_controls);
        findViewById(R.id.fullscreen_content);

        pocetKrokov = findViewById(R.id.textPocetKrokovData);
        senzitivita = findViewById(R.id.textcitlivostData);
        senzitivita.setText("35");
        bar = findViewById(R.id.seekBar1);
        bar.setOnSeekBarChangeListener(this);

        yOdchylka=240.0f;
        // With vaha = -4, each axis maps as 240 - 4*a, so a reading of 9.81 on one axis and 0 on
        // the others gives a mean of about 227.
        vaha=-(yOdchylka/60.0f);

        //vynulovanie pocitadla
        vynulovat = findViewById(R.id.buttonVynulovat);
        // Clears the history and the counter, but leaves poslednaZhoda and limit unchanged.
        vynulovat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posledneHodnoty=new float[6];
                poslednySmer=new float[6];
                posledneExtremy=new float[6][6];
                poslednyDif=new float[6];
                kroky=0;
                Toast.makeText(getApplicationContext(),"Pocet krokov vynulovany",Toast.LENGTH_SHORT).show();
            }});

        // Senzory
        SensorManager manazer = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor akcStr = manazer.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (akcStr == null) {
            new AlertDialog.Builder(this).setMessage("Chyba senzor akceleracie.").setCancelable(false).setPositiveButton("Rozumiem", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).show();
        }

        posluchac = new MyListener();
        // SENSOR_DELAY_FASTEST asks for events as fast as the hardware delivers them, and each
        // event runs onSensorChanged.
        manazer.registerListener(posluchac, akcStr, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onDestroy() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(posluchac);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("Ukoncit aplikaciu?").setCancelable(false).setPositiveButton("Ano",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton("Nie", null).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Inverted, so a higher progress value gives a smaller limit and lets smaller swings count
        // as steps.
        limit=bar.getMax()-progress;
        senzitivita.setText(Integer.toString(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives accelerometer events and updates the activity's fields directly, holding the
     * listener instance's lock while it processes each one.
     */
    class MyListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (this) {
                float sucet=0;
                boolean veg_krit_kroku=false;

                for (int i=0;i<3;i++) {
                    sucet+=yOdchylka+event.values[i]*vaha;//linearna transform.
                }

                int i=0;
                // Because vaha is negative, stronger acceleration gives a smaller pom.
                float pom = sucet/3;
                int smerZmeny;

                if (pom>posledneHodnoty[i]) smerZmeny=1;
                    else {
                        if (pom<posledneHodnoty[i]) smerZmeny=-1;
                            else smerZmeny=0;
                        }

                    //zmena smeru znamena, ze predosla hodnota bola extrem
                    if (smerZmeny==-poslednySmer[i]) {

                        // Reached on a reversal, such as rising after falling, which marks the
                        // previous value as an extremum; it is also reached when both the current
                        // and previous directions are 0.
                        int j;
                        // A rise now means the previous value was a minimum, stored in row 0; a
                        // fall or flat sample stores a maximum in row 1.
                        if (smerZmeny>0) {
                            j=0;
                        } else {
                            j=1;
                        }

                        posledneExtremy[j][i]=posledneHodnoty[i];
                        // Height of the latest half-cycle; for example, a minimum of 220 and a
                        // maximum of 236 give 16.
                        float dif =Math.abs(posledneExtremy[j][i]-posledneExtremy[(j+1)%2][i]);
                        //ak je tento dif vacsi ako nastaveny limit bolo by to ze krok bol uspesny
                        if (dif>limit) {

                            //podobne velke rozdiely mimo odchylky
                            boolean zhoda1 = (dif>(poslednyDif[i]*2/3));
                            // Together with zhoda1, this requires dif to lie between 2/3 and 3
                            // times the previous swing; with a previous swing of 12 and dif 15, 15
                            // > 8 and 12 > 5, so both match.
                            boolean zhoda2 = (poslednyDif[i]>dif/3);
                            // If the last counted step ended on the other extremum type (1-j),
                            // this swing is not counted. Steps are therefore counted only at the
                            // same kind of extremum, once per full cycle.
                            if (poslednaZhoda!=1-j) {
                                veg_krit_kroku=true;
                            }

                            if ((zhoda1 && zhoda2 ) && veg_krit_kroku) {

                                kroky++;
                                poslednaZhoda=j;
                            } else {
                                // Resetting to -1 lets the next qualifying swing of either type
                                // count.
                                poslednaZhoda=-1;
                            }
                        }
                        //zapis rozdielu aktualneho do buffera rozdielov poslednych krokov
                        poslednyDif[i]=dif;
                    }
                    // A flat sample stores 0 here.
                    poslednySmer[i]=smerZmeny;

                posledneHodnoty[i]=pom;
            }

            // Runs for every event, outside the synchronized block.
            pocetKrokov.setText(String.valueOf(kroky));
        }
    }
}
