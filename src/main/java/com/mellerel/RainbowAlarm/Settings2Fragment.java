package com.mellerel.RainbowAlarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Edits the check2 flags in Config; the box order must match the order of those flags.
 */
public class Settings2Fragment extends Fragment  {
	
    CheckBox[] check2;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.settings2, container, false);
    	check2=new CheckBox[]{
        		(CheckBox) v.findViewById(R.id.checkBoxEstero),
        		(CheckBox) v.findViewById(R.id.checkBoxNazionale),
        		(CheckBox) v.findViewById(R.id.checkBoxEconomia),
        		(CheckBox) v.findViewById(R.id.checkBoxSalute),
        		(CheckBox) v.findViewById(R.id.checkBoxTecnologia),
        		(CheckBox) v.findViewById(R.id.checkBoxSpettacolo),
                (CheckBox) v.findViewById(R.id.checkBoxSport)
        	};
    	
    	Config c=Config.getInstance();
    	// Reloads Config before filling the boxes so they show the stored values.
    	c.load(this.getActivity());
    	for(int i=0;i< check2.length;i++){
    		// Assumes c.check2 has at least as many entries as there are boxes.
    		check2[i].setChecked(c.check2[i]);
    	}
    	
        ImageView img=(ImageView) v.findViewById(R.id.imageSfondo);
        BitmapUtils.imageToImageview(getActivity(),img,Config.getInstance().background,Config.getInstance().bgFromLibrary);
    	
    	return v;
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	
    	Config c=Config.getInstance();
    	for(int i=0;i< check2.length;i++){
    		// Written back on pause, so leaving the screen in any way saves the boxes.
    		c.check2[i]=check2[i].isChecked();
    	}
    	c.save();
    	
    }
    
}
