/*
 * Lets the user choose the alarm sound from the sounds RingtoneManager lists for all types, and
 * stores the choice in Config as soon as it is selected. onCreateView reads the manager's cursor
 * into parallel title and URI lists, shows the titles in a spinner and preselects the entry whose
 * URI matches the stored one. The play and stop buttons preview the stored sound on the alarm
 * stream through the single ringplaying field, which onPause also stops.
 */
package com.mellerel.RainbowAlarm;

import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;

public class ScegliSvegliaFragment extends Fragment  {
	
	/**
	 * Parallel lists filled from the same cursor row, so one spinner position indexes both;
	 * listUri holds the value that is written to Config.
	 */
	ArrayList<String> listTitle;
	ArrayList<String> listUri;
    EditText editName;
    CheckBox auto3g;
    CheckBox autowifi;
    
    CheckBox[] checkInfo;
    /**
     * The preview that is currently playing, if any, kept so that stop, a second play and onPause
     * can silence it.
     */
    Ringtone ringplaying;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.sceglisveglia, container, false);
        
    	Spinner spinner = (Spinner) v.findViewById(R.id.spinner1);
	    
    	listTitle=new ArrayList<String>();
    	listUri=new ArrayList<String>();
    	int toSelect=-1;
    	int i=0;
    	Cursor c=null;
	
        RingtoneManager rm=new RingtoneManager(this.getActivity());
        if(rm!=null){
        	rm.setType(RingtoneManager.TYPE_ALL);
        	try{
        		c=rm.getCursor();
        	}catch(Exception ex){
        		
        	}
        	
        }
    	if(c!=null)
	    while(c.moveToNext()){
	    	listTitle.add(c.getString(1));
	    	String uri = c.getString(2)+"/"+c.getLong(0);
	    	
	    	listUri.add(uri);
	    	if(uri.equals(Config.getInstance().svegliaUri))
	    		toSelect=i;
	    	i++;
	    }
    	
	    String[] array=listTitle.toArray(new String[0]);
            
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, array);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	Config.getInstance().svegliaUri=listUri.get(position);
	        	Config.getInstance().save();
	        }
	
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	
	    });
	    
	    // Stays -1 when no listed URI equals the stored one, and the spinner is then left on its
	    // first entry.
	    if(toSelect!=-1)
        spinner.setSelection(toSelect);
	    
	    Button play=(Button) v.findViewById(R.id.button1);
	    play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the previous preview first, so pressing play twice does not leave two
				// sounds overlapping.
				if(ringplaying!=null)
					ringplaying.stop();
				
				ringplaying=RingtoneManager.getRingtone(ScegliSvegliaFragment.this.getActivity(), Uri.parse(Config.getInstance().svegliaUri));
				// Plays on the alarm stream, so the preview uses the alarm volume.
				ringplaying.setStreamType(AudioManager.STREAM_ALARM);
				ringplaying.play();
				
			}
		});
	    
	    Button  stop=(Button) v.findViewById(R.id.button2);
	    stop.setOnClickListener(new View.OnClickListener() {
	
	        @Override
	        public void onClick(View v) {
	            if(ringplaying!=null)
	                ringplaying.stop();
	
	        }
	    });
	    
	    ImageView img=(ImageView) v.findViewById(R.id.imageSfondo);
        BitmapUtils.imageToImageview(getActivity(),img,Config.getInstance().background,Config.getInstance().bgFromLibrary);
    	
    	return v;
    }
    
    @Override
    public void onPause(){
    	// Silences the preview so it does not keep ringing after the user leaves the screen.
    	if(ringplaying!=null)
    		ringplaying.stop();
    	super.onPause();
    	
    }
    
}
