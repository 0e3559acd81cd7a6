/*
 * Sets up a screen for a single wake-up alarm. It first loads the stored hour, minute, repeat flag
 * and last alarm text from the Config singleton into the widgets. The save button cancels any
 * pending alarm and schedules a new broadcast to MyBroadcastReceiver through AlarmManager. It then
 * writes the settings back, shows a toast with the time left and pops the back stack. The cancel
 * button removes the pending broadcast and clears the stored alarm text. Both buttons send the
 * alarm-changed broadcast. A third button swaps in ScegliSvegliaFragment on the back stack.
 */
package com.mellerel.RainbowAlarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SvegliaFragment extends Fragment {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragment_sveglia, container, false );

        final Button btnSave    = (Button) rootView.findViewById( R.id.buttonSalva );
        final Button btnCancel  = (Button) rootView.findViewById( R.id.btnCancel ) ;
        final ToggleButton btnRepeat =  (ToggleButton) rootView.findViewById( R.id.btnRepeat );
        final TimePicker timePicker =   (TimePicker) rootView.findViewById( R.id.timePicker1 );
        final TextView state =  (TextView)rootView.findViewById( R.id.stato );

        /* Ottieni variabili storage: */
        btnRepeat.setChecked( Config.getInstance().repeat );

        // The picker is seeded from the stored values, so reopening the screen shows the last
        // chosen time rather than the current time.
        timePicker.setCurrentHour( Config.getInstance().hour );
        timePicker.setCurrentMinute( Config.getInstance().min );

        String s = Config.getInstance().sveglia;
        // A null stored string means no alarm is set. Otherwise the status line reads the alarm
        // label followed by the stored HH:mm text.
        state.setText( s == null ? getResources().getString( R.string.noAlarm ) : getResources().getString( R.string.alarm ) + " " + s );



        btnSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmManager alarmMgr;
                Intent intent;
                PendingIntent alarmIntent;


                //Cancella la vecchia sveglia:
                alarmMgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                // Cancelling works because a PendingIntent built from an equal intent (same
                // receiver class) with the same request code 0 matches the one scheduled earlier,
                // whichever button created it.
                alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
                try
                {
                    alarmMgr.cancel(alarmIntent);
                } catch ( Exception e ){} //Nessun problema si non viene cancellato effettivamente


                // Set the alarm to start at specific time
                intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                // This is built the same way as the one just cancelled, so AlarmManager treats a
                // later save as replacing this alarm, not adding a second one.
                alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);

                // Starts from now and sets hour and minute, with seconds and milliseconds at zero,
                // so the alarm fires at the start of the chosen minute.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis( System.currentTimeMillis() );
                calendar.set( Calendar.HOUR_OF_DAY, timePicker.getCurrentHour() );
                calendar.set( Calendar.MINUTE, timePicker.getCurrentMinute() );
                calendar.set( Calendar.SECOND, 0 );
                calendar.set( Calendar.MILLISECOND, 0 );

                //Se l'orario impostato per la sveglia e già passato per oggi, impostala per domani:
                if ( calendar.getTimeInMillis() <= System.currentTimeMillis() )
                    calendar.add(Calendar.DAY_OF_MONTH, 1);



                // setRepeating() lets you specify a precise custom interval--in this case,
                // 1 day
                if ( btnRepeat.isChecked() )
                    alarmMgr.setRepeating( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY, alarmIntent );
                else
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

                /* Notifica che la sveglia e stata impostata
                Toast pieno zeppo di calcoli */
                long diff = calendar.getTimeInMillis() - System.currentTimeMillis();
                long hours = TimeUnit.MILLISECONDS.toHours( diff );
                // Minutes are the total minutes minus the whole hours already counted. For
                // example, a diff of 8h30m59s gives hours 8 and mins 510 - 480 = 30, with the
                // seconds dropped.
                long mins =  TimeUnit.MILLISECONDS.toMinutes( diff ) - TimeUnit.HOURS.toMinutes( TimeUnit.MILLISECONDS.toHours(diff) );


                /* Salva l'ora della sveglia nei settings */
                // Stores the time in 24-hour form, e.g. 07:05, which the status line shows after
                // the alarm label.
                SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm" );
                // After a rollover the calendar holds tomorrow's date, but only hour and minute
                // reach the stored text.
                String s = sdf.format(calendar.getTime());

                Config.getInstance().hour = timePicker.getCurrentHour();
                Config.getInstance().min  = timePicker.getCurrentMinute();
                Config.getInstance().repeat = btnRepeat.isChecked();
                Config.getInstance().sveglia = s;
                // All four fields are assigned before save(), so what is stored matches the alarm
                // just scheduled.
                Config.getInstance().save();

                /* Aggiornamento stato */
                state.setText( s == null ? getResources().getString( R.string.noAlarm ) : getResources().getString( R.string.alarm ) + " " + s );

                /* aggiorna l'icona nell'home screen ( intent "ACTION_ALARM_CHANGED" */
                setStatusBarIcon( true );

                String str = String.format(
                        getResources().getString( R.string.toastSveglia1 ) + " %d " +
                                getResources().getString( R.string.toastHour ) + " %d " +
                                getResources().getString( R.string.toastSveglia2 ),
                        hours, mins );
                Toast toast = Toast.makeText( getActivity(), str, Toast.LENGTH_LONG );
                toast.show();

                // Saving leaves this screen by returning to the previous back stack entry, while
                // cancelling keeps the user here.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });



        btnCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmManager alarmMgr;
                Intent intent;
                PendingIntent alarmIntent;


                //Cancella la vecchia sveglia:
                alarmMgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
                try
                {
                    alarmMgr.cancel(alarmIntent);
                } catch ( Exception e ){} //Nessun problema si non viene cancellato effettivamente

                // Setting this to null makes the status line show the no-alarm text the next time
                // the screen is built.
                Config.getInstance().sveglia = null;
                state.setText( getResources().getString( R.string.noAlarm ) );
                Config.getInstance().save();

                  /* aggiorna l'icona nell'home screen ( intent "ACTION_ALARM_CHANGED" */
                setStatusBarIcon( false );
            }
        });



        final Button suonoSveglia = (Button) rootView.findViewById( R.id.buttonSuonoSveglia );
        suonoSveglia.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment newFragment = new ScegliSvegliaFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Replacing the container's content and adding the transaction to the back stack
                // lets Back return to this screen.
                transaction.replace( R.id.container, newFragment );


                transaction.addToBackStack( null );
                transaction.commit();
            }
        });



        ImageView img = (ImageView) rootView.findViewById( R.id.imageSfondo );
        // The background image is chosen from the stored background setting and the bgFromLibrary
        // flag, both passed to BitmapUtils.
        BitmapUtils.imageToImageview( getActivity(), img, Config.getInstance().background, Config.getInstance().bgFromLibrary );


        return rootView;

    } // onCreateView

    /**
     * Broadcasts the system ALARM_CHANGED action with an alarmSet extra. The extra is true after
     * saving and false after cancelling, so listeners can show or hide an alarm indicator.
     */
    protected void setStatusBarIcon(boolean active)
    {
        Intent intent = new Intent( "android.intent.action.ALARM_CHANGED" );
        intent.putExtra("alarmSet", active );
        getActivity().sendBroadcast( intent );
    }

}
