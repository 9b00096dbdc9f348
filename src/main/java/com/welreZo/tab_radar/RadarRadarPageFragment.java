package com.welreZo.tab_radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welreZo.BatteryImageHandler;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.ble.DiscoveryService;

public class RadarRadarPageFragment extends Fragment {

    /**
     * Extra keys that the receiving service reads from these broadcasts.
     */
    public static final String EXTRAS_ANTILOSS_STATE = "IS_ANTILOSS_ACTIVE";
    public static final String EXTRAS_NOTIFICATION = "NOTIFICATION_VALUE";


    BatteryImageHandler batteryhandler;
    SharedPrefsHandler prefsHandler;

    ToggleButton btnRadar;
    ToggleButton btnIntLed;
    ToggleButton btnBuzzer;
    ToggleButton btnAntiloss;

    ImageView imgPuntoRojo; //dot image
    ImageView imgForzadoPuntoRojo; //highlight image
    ImageView imgAnimacionEfectoRadar; //radar scan effect image
    ImageView imgRadarCirculos; //radar circles image

    TextView txPorcentaje; //%number

    RotateAnimation animRotadoForzePuntoRojo; //highlight animation object
    TranslateAnimation animTranslacionPuntoRojo; //dot translation animation object
    TranslateAnimation animTranslacionForze; //highlight translation animation object
    AlphaAnimation animParpadeoPuntoRojo; //dot blinking animation object
    Animation animMoveSignal20;

    AsyncTaskActualizadorPorcentaje atPorcentaje;
    AnimationDrawable animEfectoRadar;
    Animation animMove;

    /**
     * These actions are sent to the BLE service side. RSSI replies arrive under the com.weon.ble
     * actions instead.
     */
    public static final String ACTION_CHANGE_ANTILOSS = "com.welrezo.ble.ACTION_CHANGE_ANTILOSS";
    public static final String ACTION_SEND_NOTIFICATION = "com.welrezo.ble.ACTION_SEND_NOTIFICATION";
    public static final String ACTION_REQUEST_RSSI = "com.welrezo.ble.ACTION_REQUEST_RSSI";

    // Constantes
    private static final int MILISEGUNDOS_DURACION_TRASLACION = 2000;

    private Handler rssiHandler;

    //----------- ON INTERACTION BUTTONS DATA ----------------------//

    //create the bytes array objects based on the hex values
    public byte[] ledOn = hexStringToByteArray("0001FF0000FF");
    /**
     * Each command is 6 bytes. The layout of the bytes is set by the receiving service.
     */
    public byte[] ledOff = hexStringToByteArray("000100000000");
    public byte[] buzzerOn = hexStringToByteArray("0200000000FF");
    public byte[] buzzerOff = hexStringToByteArray("030000000000");
    public byte[] todoOff = hexStringToByteArray("030100000000");

    //----------- ------------------------------ ----------------------//


    //----------- RADAR SCALING VALUES ------------//
    private final int minRSSI = 90;//be the 100%, might need to be tweaked
    /**
     * The stronger end of the scale. An absolute RSSI of 40 or less is clamped to 0%.
     */
    private final int maxRSSI = 40;
    /**
     * Polling period in ms, equal to MILISEGUNDOS_DURACION_TRASLACION, so each translation ends
     * about when the next reading arrives.
     */
    public int rssiInterval = 2000;

    //aux vars
    double fPosFinal = 0;
    boolean bCanceladoBusqueda = false;
    float fPorcentajeMostrado = 0;
    boolean bReiniciarAPosicionInicialPuntoRojo = false;

    public RadarRadarPageFragment() {
    }

    /**
     * Anonymous runnable object to call for the RSSI reading
     */
    private Runnable rssiRunnable = new Runnable() {
        @Override
        public void run() {

            Log.e("RSSI", "Read RSSI");
            broadcastUpdate(ACTION_REQUEST_RSSI);
            // Reschedules itself, so polling runs until rssiRunnable is removed in onPause, on
            // radar OFF or on disconnect.
            rssiHandler.postDelayed(this, rssiInterval);

        }
    };


    /**
     * Broadcast receiver to get the RSSI readings and the disconnection broadcast and perform an action
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The action strings here must match makeGattUpdateIntentFilter, or the broadcast
            // never arrives.
            if ("com.weon.ble.ACTION_RSSI_AVAILABLE".equals(action)){
                int rssi = intent.getIntExtra("com.weon.ble.EXTRA_RSSI",0);
                Log.i("RSSI", "RSSI: " +rssi);


                int intRSSI;
                bCanceladoBusqueda = false;

                //radar dot translation animation
                //RSSI values usually are negative dBm (i.e.-84 dBm)
                //we Scale the RSSI values to fit the progress bar values.
                intRSSI = Math.abs(rssi);
                //still using default percentage value, 40-90
                if (intRSSI >= minRSSI)
                    intRSSI = 100;
                else if(intRSSI > maxRSSI) {
                    // Maps the distance from the strong end to a 0..100 scale, so a larger
                    // percentage means a weaker signal. Example: rssi -65 gives abs 65, then (65 -
                    // 40) * 100 / (90 - 40) = 50. Integer division truncates, so -64 gives 48.
                    intRSSI = (intRSSI - maxRSSI) * 100 / (minRSSI - maxRSSI);
                } else {
                    intRSSI = 0;
                }

                //radar scan effect animation
                animEfectoRadar.start();

                //dot Translation animation
                inicializarAnimacionTranslacionDot(intRSSI);



                //highlighting animation management
                if ((btnIntLed.isChecked() || btnBuzzer.isChecked())) {
                    //si algun ledOn/buzzerOn lo toma despues de hacer una notificacion con Ledon / Buzzer on
                    //si se hizo una notificacion de con misma animacion, se inicializa aca. Sino el primero en hacerlo
                    //crea la animacion, el otro no tiene que verificar dado que no puede crearla
                    inicializarAnimacionTranslacionForze(intRSSI);
                    // LED or buzzer active: the same translation runs together with the blink in
                    // one set. Otherwise only the translation runs.
                    startAnimationSetTranslacionParpadeoYRotacion();

                } else {
                    // Fill-after keeps the dot at the new height until the next reading replaces
                    // the animation.
                    imgPuntoRojo.startAnimation(animTranslacionPuntoRojo);
                }

                Log.i("RADAR", "intRSSI:" + intRSSI);

            } else if("com.weon.ble.ACTION_GATT_DISCONNECTED".equals(action)){
                // The disconnect path mirrors the radar OFF path but sends no off command to the
                // device.
                bCanceladoBusqueda = true;
                habilitarBotonesInteriorLedBuzzerYAntiloss(false);
                txPorcentaje.setText("");

                //cancelamos la AS de actualización
                if (atPorcentaje != null)
                    atPorcentaje.cancel(true);

                if (animTranslacionPuntoRojo != null)
                    animTranslacionPuntoRojo.cancel();

                if (animParpadeoPuntoRojo != null)
                    animParpadeoPuntoRojo.cancel();

                finalizarAccionBotonILBuzzer();

                animEfectoRadar.stop();
                imgPuntoRojo.setVisibility(View.INVISIBLE);
                imgForzadoPuntoRojo.setVisibility(View.INVISIBLE);
                imgAnimacionEfectoRadar.setVisibility(View.INVISIBLE);

                rssiHandler.removeCallbacks(rssiRunnable);

                btnRadar.setChecked(false);

                txPorcentaje.setText(getResources().getString(R.string.no_device_connected));

            }
        }
    };




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_radar_radar, container, false);

        //battery image initialization
        ImageView batteryImage = (ImageView) rootView.findViewById(R.id.radar_batteryImage);
        batteryhandler = new BatteryImageHandler(batteryImage, getActivity());

        //RSSI reading handler
        rssiHandler = new Handler();

        // createFromAsset throws if this file is missing from assets.
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");

        TextView tituloTV = (TextView) rootView.findViewById(R.id.radar_TV);
        TextView radarBtTV = (TextView) rootView.findViewById(R.id.radar_radar_BT_TV);
        TextView interiorLEDBtTV = (TextView) rootView.findViewById(R.id.radar_IL_BT_TV);
        TextView buzzerBtTV = (TextView) rootView.findViewById(R.id.radar_Buzzer_BT_TV);
        TextView settingsBtTV = (TextView) rootView.findViewById(R.id.radar_Settings_BT_TV);

        tituloTV.setTypeface(tf);
        radarBtTV.setTypeface(tf);
        interiorLEDBtTV.setTypeface(tf);
        buzzerBtTV.setTypeface(tf);
        settingsBtTV.setTypeface(tf);

        //---------- Master Radar main components ------------------//
        imgPuntoRojo = (ImageView) rootView.findViewById(R.id.radar_puntoIV);

        imgForzadoPuntoRojo = (ImageView) rootView.findViewById(R.id.radar_forze_puntoIV);

        imgAnimacionEfectoRadar = (ImageView) rootView.findViewById(R.id.radar_signal_IV);

        imgRadarCirculos = (ImageView) rootView.findViewById(R.id.radar_circulosIV);

        //hides images
        imgPuntoRojo.setVisibility(View.INVISIBLE);
        imgForzadoPuntoRojo.setVisibility(View.INVISIBLE);
        imgAnimacionEfectoRadar.setVisibility(View.INVISIBLE);

        //porcentaje display
        txPorcentaje = (TextView) rootView.findViewById(R.id.radar_porcentajeTV);
        txPorcentaje.setTypeface(tf);

        //--------------- ON INTERACTION BUTTONS TOGGLE ---------------//
        btnRadar = (ToggleButton) rootView.findViewById(R.id.radar_radarBT);
        btnIntLed = (ToggleButton) rootView.findViewById(R.id.radar_ILBT);
        btnBuzzer = (ToggleButton) rootView.findViewById(R.id.radar_buzzerBT);
        btnAntiloss = (ToggleButton) rootView.findViewById(R.id.radar_antiloss);

        //disarm buttons
        habilitarBotonesInteriorLedBuzzerYAntiloss(false);
        //----------------------------------------------------------------------------------------------------------------------------------------------------------
        //-------------------------------------------------------- INITIALIZATION -------------------------------------------------------------------------
        //----------------------------------------------------------------------------------------------------------------------------------------------------------
        inicializaAnimacionParpadeoPuntoRojo();
        this.inicializaAnimacionRotadoEnfasisPuntoRojo();
        inicializaAnimacionEfectoRadar();

        //-------------------------------- BUTTONS LISTENERS ----------------------------//

        btnRadar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                boolean on = btnRadar.isChecked();

                if (on) {

                    txPorcentaje.setText("0%");
                    fPorcentajeMostrado = 0;

                    //if no device is connected do not scan
                    if (DiscoveryService.isDeviceConnected()) {

                        // Removing before posting keeps a single polling chain running even if ON
                        // is handled twice.
                        rssiHandler.removeCallbacks(rssiRunnable);
                        rssiHandler.postDelayed(rssiRunnable, 0);
                        //arm buttons
                        habilitarBotonesInteriorLedBuzzerYAntiloss(true);
                        // The preferences handler is set up lazily on first use. The antiloss
                        // listener repeats the same step.
                        if (prefsHandler == null) {
                            SharedPrefsHandler.getInstance().initForSettings(getActivity());
                            prefsHandler = SharedPrefsHandler.getInstance();
                        }
                        btnAntiloss.setChecked(prefsHandler.isAntilossActive());
                    }
                    else{
                        txPorcentaje.setText(getResources().getString(R.string.no_device_connected));
                        // Unchecking here does not fire onClick again, so the OFF branch is not
                        // entered.
                        btnRadar.setChecked(false);

                    }

                }
                else{

                    //check buzzer and/or il states so only one OFF cmd is sent
                    if (btnBuzzer.isChecked() || btnIntLed.isChecked()) {

                        broadcastUpdate(ACTION_SEND_NOTIFICATION, todoOff);

                    }

                    bCanceladoBusqueda = true;

                    habilitarBotonesInteriorLedBuzzerYAntiloss(false);

                    txPorcentaje.setText("");

                    //cancelamos la AS de actualización
                    if (atPorcentaje != null)
                        atPorcentaje.cancel(true);

                    if (animTranslacionPuntoRojo != null)
                        animTranslacionPuntoRojo.cancel();

                    finalizarAccionBotonILBuzzer();

                    if (animEfectoRadar.isRunning())
                        animEfectoRadar.stop();

                    imgPuntoRojo.setVisibility(View.INVISIBLE);
                    imgForzadoPuntoRojo.setVisibility(View.INVISIBLE);
                    imgAnimacionEfectoRadar.setVisibility(View.INVISIBLE);

                    //stops the rssi handler
                    rssiHandler.removeCallbacks(rssiRunnable);



                }

            }
        });


        btnIntLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (btnRadar.isChecked()){

                    if (btnIntLed.isChecked()) {

                        broadcastUpdate(ACTION_SEND_NOTIFICATION, ledOn);

                    } else {

                        accionBotonILOFF();

                    }

                }

            }
        });

        btnBuzzer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (btnRadar.isChecked()){

                    if (btnBuzzer.isChecked()) {

                        broadcastUpdate(ACTION_SEND_NOTIFICATION, buzzerOn);

                    } else {

                        accionBotonBuzzerOFF();

                    }

                }

            }
        });

        btnAntiloss = (ToggleButton) rootView.findViewById(R.id.radar_antiloss);
        btnAntiloss.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                boolean antilossOn = btnAntiloss.isChecked();

                if (prefsHandler == null) {
                    SharedPrefsHandler.getInstance().initForSettings(getActivity());
                    prefsHandler = SharedPrefsHandler.getInstance();
                }
                // The preference is saved whether or not the radar is on. The service is told only
                // while the radar is on.
                prefsHandler.setAntilossActive(btnAntiloss.isChecked());

                if (btnRadar.isChecked()) {

                    Intent intent = new Intent(ACTION_CHANGE_ANTILOSS);
                    intent.putExtra(EXTRAS_ANTILOSS_STATE, antilossOn);
                    Toast.makeText(getActivity().getApplicationContext(), "Antiloss in intent: " + antilossOn, Toast.LENGTH_LONG);
                    getActivity().sendBroadcast(intent);

                }

            }
        });

        return rootView;
    }




    /**
     * Disabling also unchecks all three toggles. Enabling leaves their checked states as they are,
     * which is why the radar ON path restores antiloss from preferences afterwards.
     */
    private void habilitarBotonesInteriorLedBuzzerYAntiloss(boolean bHabilitar){
        if (!bHabilitar){
            btnIntLed.setChecked(false);
            btnBuzzer.setChecked(false);
            btnAntiloss.setChecked(false);
        }

        btnIntLed.setEnabled(bHabilitar);
        btnBuzzer.setEnabled(bHabilitar);
        btnAntiloss.setEnabled(bHabilitar);


    }


    private void inicializarAnimacionTranslacionDot(float fPorcentajeSolicitado){

        //asignamos el valor actual del punto rojo desde donde debe empezar a desplazarse
        double percentajeStep = ( (imgRadarCirculos.getHeight() ) / 200.0 );

        // Starts from the last shown percentage, so each reading moves the dot on from where the
        // previous animation left it.
        float fromY = (float) (-percentajeStep * fPorcentajeMostrado);
        float toY = (float) (-percentajeStep * fPorcentajeSolicitado);

        // The x offset is fixed at -6 on both ends, so the dot moves only vertically.
        animTranslacionPuntoRojo = new TranslateAnimation(-6, -6, fromY, toY);

        //Duración de translacion de punto: 2 segundos
        animTranslacionPuntoRojo.setDuration(MILISEGUNDOS_DURACION_TRASLACION);
        //agregazda para que "recuerde" la posicion final del dot (negativa)
        //giving it a negative position results in the dot moving upward relative to its original position,which is not the desired way.
        // to go back by setting it to 0, as it is originally, we need i to be an absolute position, rather than relative.
        animTranslacionPuntoRojo.setFillEnabled(true);
        //agregazda para que "recuerde" la posicion final del dot (positiva)
        animTranslacionPuntoRojo.setFillAfter(true);

        //muestra el punto rojo del radar y la animaci\u00f3n de pulso
        imgPuntoRojo.setVisibility(View.VISIBLE);
        imgAnimacionEfectoRadar.setVisibility(View.VISIBLE);

        // A new task is started for every reading, and the one before it is cancelled, so only the
        // latest one, held in atPorcentaje, runs and can be cancelled.
        if (atPorcentaje != null)
            atPorcentaje.cancel(true);
        atPorcentaje = new AsyncTaskActualizadorPorcentaje();
        atPorcentaje.execute(new String[]{String.valueOf(MILISEGUNDOS_DURACION_TRASLACION),
                                          String.valueOf(fPorcentajeMostrado),
                                          String.valueOf(fPorcentajeSolicitado)});
        // Updated only after the task has been given the old value, because both the next
        // animation and the next count start from here.
        fPorcentajeMostrado = fPorcentajeSolicitado;
    }
    private void inicializarAnimacionTranslacionForze(final float fPorcentajeSolicitado) {


        double percentajeStep = ((imgRadarCirculos.getHeight()) / 200.0);

        float fromY = (float) (-percentajeStep * fPorcentajeMostrado);
        float toY = (float) (-percentajeStep * fPorcentajeSolicitado);

        animTranslacionForze = new TranslateAnimation(-6, -6, fromY, toY);
        //Duración de translacion de punto: 2 segundos
        animTranslacionForze.setDuration(MILISEGUNDOS_DURACION_TRASLACION);
        //agregazda para que "recuerde" la posicion final del dot (negativa)
        //giving it a negative position results in the forze dot moving upward relative to its original position,
        // which is not the desired way.
        // to go back by setting it to 0, as it is originally, we need it to be an absolute position,
        //rather than relative.
        animTranslacionForze.setFillEnabled(true);
        //agregazda para que "recuerde" la posicion final del forze dot (positiva)
        animTranslacionForze.setFillAfter(true);

    }
    private void inicializaAnimacionEfectoRadar(){
            animEfectoRadar = new AnimationDrawable();
        // Frames added before an OutOfMemoryError stay in the drawable. The animation is still
        // attached, with fewer frames.
        try {
            animEfectoRadar.addFrame(getResources().getDrawable(R.drawable.radar_signal_20_v1_modificado), 200);
            animEfectoRadar.addFrame(getResources().getDrawable(R.drawable.radar_signal_40_v1_modificado), 200);
            animEfectoRadar.addFrame(getResources().getDrawable(R.drawable.radar_signal_60_v1_modificado), 200);
            animEfectoRadar.addFrame(getResources().getDrawable(R.drawable.radar_signal_80_v1_modificado), 200);
            animEfectoRadar.addFrame(getResources().getDrawable(R.drawable.radar_signal_100_v1_modificado_2), 200);

        }catch (OutOfMemoryError ex){

            Log.d("RadarRadarPageFragment", "OutOfMemoryError in inicializaAnimacionEfectoRadar: " + ex.getMessage());
            Toast.makeText(getActivity().getApplicationContext(), "Not enough memory", Toast.LENGTH_LONG).show();
            btnRadar.setChecked(false);

        }
            // Loops the five 200 ms frames until stop() is called.
            animEfectoRadar.setOneShot(false);

            imgAnimacionEfectoRadar.setImageDrawable(animEfectoRadar);
    }

    private void inicializaAnimacionRotadoEnfasisPuntoRojo(){
            // The pivot is taken from the view sizes at creation time.
            animRotadoForzePuntoRojo = new RotateAnimation(0, 360, (float) (imgForzadoPuntoRojo.getWidth() / 2.0), (float) (imgForzadoPuntoRojo.getMaxHeight() / 2.0));
            animRotadoForzePuntoRojo.setDuration(300);
            animRotadoForzePuntoRojo.setRepeatCount(Animation.INFINITE);
            animRotadoForzePuntoRojo.setRepeatMode(Animation.RESTART);
    }
    private void inicializaAnimacionParpadeoPuntoRojo(){
            animParpadeoPuntoRojo = new AlphaAnimation(0.0f, 1.0f);
            animParpadeoPuntoRojo.setRepeatMode(Animation.REVERSE);
            animParpadeoPuntoRojo.setRepeatCount(Animation.INFINITE);
            animParpadeoPuntoRojo.setDuration(300);
            //agregada para que "recuerde" la posicion final del dot
            //una posicion final negativa significa que el punto se mueve
            //hacia abajo con respecto a su posicion original, que no es la deseada.
            //para regresar seteando a 0, se requiere que la posici\u00f3n sea absoluta
            //y no realtiva.
            animParpadeoPuntoRojo.setFillEnabled(true);
            //agregada para que "recuerde" la posicion final del dot
            animParpadeoPuntoRojo.setFillAfter(true);
    }
    private void startAnimationSetTranslacionParpadeoYRotacion(){

        // true makes all animations in the set share one interpolator.
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(animTranslacionPuntoRojo);
        as.addAnimation(animParpadeoPuntoRojo);
        //agregada para que "recuerde" la posicion final del dot
        //una posicion final negativa significa que el punto se mueve
        //hacia abajo con respecto a su posicion original, que no es la deseada.
        //para regresar seteando a 0, se requiere que la posici\u00f3n sea absoluta
        //y no realtiva.
        as.setFillEnabled(true);
        //agregada para que "recuerde" la posicion final del dot
        as.setFillAfter(true);
        imgPuntoRojo.startAnimation(as);

}

    //------------------------------------------ AQUI SE RESETEAN LAS ANIMACIONES DEL FORZEO Y ANTIFORZEO -------------------------------------
    //no modifica la animacion del radar
    private void accionBotonILOFF(){
            // The forze state is reset only when neither LED nor buzzer is still checked, so
            // turning one off keeps the other's highlight.
            if ((!btnBuzzer.isChecked() && !btnIntLed.isChecked())){
                //resetea las animaciones y oculta el forze
                finalizarAccionBotonILBuzzer();
            }
            //cuando el ledOn esta prendido y el antiforze del buzzer esta activo, apagar
            //el led borra el forzado del buzzer
            //El antiforze del buzzer debe estar en ejecucion
            broadcastUpdate(ACTION_SEND_NOTIFICATION, ledOff);

    }
    //no modifica la animacion del radar
    private void accionBotonBuzzerOFF(){
            if ((!btnBuzzer.isChecked() && !btnIntLed.isChecked()))
                finalizarAccionBotonILBuzzer();
            //cuando el buzzerOn esta prendido y el antiforze del ledOn esta activo, apagar
            //el buzzer borra el forzado del ledOn
            //El antiforze del buzzer debe estar en ejecucion
            broadcastUpdate(ACTION_SEND_NOTIFICATION, buzzerOff);
    }
    private void finalizarAccionBotonILBuzzer() {
            // Clearing drops the fill-after state, so the dot returns to its layout position.
            imgPuntoRojo.clearAnimation();
            imgForzadoPuntoRojo.clearAnimation();
            imgForzadoPuntoRojo.setVisibility(View.INVISIBLE);
    }

    //agregada para poder manejar los recursos cuando se sale de la app
    @Override
        public void onPause(){
            super.onPause();

            //stops the RSSI polling
            rssiHandler.removeCallbacks(rssiRunnable);


            // Paired with the registration in onResume. Both must stay in these two callbacks, or
            // unregistering throws for a receiver that was never registered.
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            batteryhandler.stopHandler();

        }
        //aagregada para poder manejar los recursos cuando se vuelve a la app
        @Override
        public void onResume(){
            super.onResume();

            //register battery receiver
            batteryhandler.registerBatteryUpdateReceiver();

            getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

            // Polling resumes only if the radar toggle stayed checked across the pause.
            if (btnRadar.isChecked()){
                // onPause removed the callback, so posting here starts a single chain.
                rssiHandler.postDelayed(rssiRunnable, 0);
                habilitarBotonesInteriorLedBuzzerYAntiloss(true);
            }
        }

        @Override
        public void onDestroy(){
            super.onDestroy();

        }

    //----------------------------- METODOS AUXILIARES-------------------------------------------------------------------


    public void broadcastUpdate(final String action, byte[] data) {

            Intent intent = new Intent(action);
            // Only notification broadcasts carry the command bytes.
            if(ACTION_SEND_NOTIFICATION.equals(action))
                intent.putExtra(EXTRAS_NOTIFICATION, data);
            getActivity().sendBroadcast(intent);

    }

    public void broadcastUpdate(String action)
    {
        Intent intent = new Intent(action);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Two hex characters make one byte, and a trailing odd character is ignored. Example:
     * "0001FF0000FF" gives 6 bytes, where FF becomes (byte) -1. A non-hex pair throws
     * NumberFormatException.
     */
    public static final byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++){
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) (v & 0xff);
        }
        return b;
    }


    /**
     * Auxiliary Async task object to manage the percentage display
     */
    private class AsyncTaskActualizadorPorcentaje extends AsyncTask<String, String, String> {

        /*
        * Parametros:
        * 0: tiempo en milisegundos
        * 1: Porcentaje actual
        * 2: Porcentaje al cual se debe llegar en tiempo de milisegundos indicados
        * */
        private String resp;


        @Override
        protected void onPreExecute()
        {
        }
        @Override
        protected String doInBackground(String... params) {
            int iMilisegundosDormir = 1;
            try{
                int tiempo = Integer.parseInt(params[0]);
                // Percentages arrive as float strings and are truncated to whole numbers for
                // counting.
                int fPActual = Float.valueOf(params[1]).intValue();
                int fPNuevo = Float.valueOf(params[2]).intValue();
                //Evitar dividir entre cero
                if((fPNuevo - fPActual)!=0){
                    //Tiempo de la barra / los cambios de actualización
                    iMilisegundosDormir = tiempo / (fPNuevo - fPActual);
                }

                // When the new value is lower than the current one the loop never runs, and only
                // onPostExecute shows the final value. When the two are equal it publishes once
                // after a 1 ms pause.
                for(int i=fPActual; i<=fPNuevo;i++){

                    publishProgress(i + "%");
                    Thread.sleep(iMilisegundosDormir); // Pausa de x milisegundos
                    if (this.isCancelled())
                        break;
                }
                // Also reached after a cancel-break, but onPostExecute is skipped for a cancelled
                // task.
                resp = fPNuevo + "%";
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                resp = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure ends up as the exception message, and onPostExecute then shows
                // that text in place of the percentage.
                resp = e.getMessage();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            //Muestra como mensaje el resultado
            txPorcentaje.setText(result);
        }


        @Override
        protected void onProgressUpdate(String... text) {

            txPorcentaje.setText(text[0]);

        }
    }


    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.weon.ble.ACTION_RSSI_AVAILABLE");
        intentFilter.addAction("com.weon.ble.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

}
