/*
 * Shows the news category preferences as check boxes. onCreateView loads Config and copies its
 * checkNews flags into the boxes, and onPause copies the boxes back into the same singleton and
 * saves it. Both methods work on the one shared Config instance, so onPause writes over whatever
 * the load placed there.
 */
package com.mellerel.RainbowAlarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Edits the checkNews flags in Config; the box order must match the order of those flags.
 */
public class Settings2Fragment extends Fragment  {
	
    CheckBox[] checkNews;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.settings2, container, false);
    	checkNews=new CheckBox[]{
        		(CheckBox) v.findViewById(R.id.checkBoxEstero),
        		(CheckBox) v.findViewById(R.id.checkBoxNazionale),
        		(CheckBox) v.findViewById(R.id.checkBoxEconomia),
        		(CheckBox) v.findViewById(R.id.checkBoxSalute),
        		(CheckBox) v.findViewById(R.id.checkBoxTecnologia),
        		(CheckBox) v.findViewById(R.id.checkBoxSpettacolo),
                (CheckBox) v.findViewById(R.id.checkBoxSport)
        	};
    	
    	Config c=Config.getInstance();
    	// Loads before the loop so the boxes start from the stored flags.
    	c.load(this.getActivity());
    	for(int i=0;i< checkNews.length;i++){
    		// Assumes c.checkNews has at least as many entries as there are boxes.
    		checkNews[i].setChecked(c.checkNews[i]);
    	}
    	
        ImageView img=(ImageView) v.findViewById(R.id.imageSfondo);
        // Shows the chosen background behind the options, as the other settings screens do.
        BitmapUtils.imageToImageview(getActivity(),img,Config.getInstance().background,Config.getInstance().bgFromLibrary);
    	
    	return v;
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	
    	Config c=Config.getInstance();
    	for(int i=0;i< checkNews.length;i++){
    		// Box i writes back to flag i, and any flags past the box count are left unchanged.
    		c.checkNews[i]=checkNews[i].isChecked();
    	}
    	c.save();
    	
    }
    
}
