/*
 * Shows which information items are enabled, as check boxes. onCreateView loads Config and copies
 * its checkInfo flags into the six boxes, and onPause writes each box back into the same singleton
 * before saving. The pair works only because both methods use the one Config instance.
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
 * Edits the checkInfo flags in Config; the box order must match the order of those flags.
 */
public class Settings3Fragment extends Fragment  {
	
    
    CheckBox[] checkInfo;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.settings3, container, false);
    	checkInfo=new CheckBox[]{
        		(CheckBox) v.findViewById(R.id.checkBoxDate),
        		(CheckBox) v.findViewById(R.id.checkBoxMeteo),
        		(CheckBox) v.findViewById(R.id.checkBoxComple),
        		(CheckBox) v.findViewById(R.id.checkBoxAppunt),
        		(CheckBox) v.findViewById(R.id.checkBoxNews),
        		(CheckBox) v.findViewById(R.id.checkBoxBarzel)
        	};
    	
    	Config c=Config.getInstance();
    	// Loads before the loop so the boxes start from the stored flags.
    	c.load(this.getActivity());
    	for(int i=0;i< checkInfo.length;i++){
    		// Assumes c.checkInfo has at least as many entries as there are boxes.
    		checkInfo[i].setChecked(c.checkInfo[i]);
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
    	for(int i=0;i< checkInfo.length;i++){
    		// Box i writes flag i; any flags beyond the six boxes stay unchanged.
    		c.checkInfo[i]=checkInfo[i].isChecked();
    	}
    	c.save();
    	
    }
    
}
