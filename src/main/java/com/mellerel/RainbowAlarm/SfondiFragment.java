/*
 * Lets the user pick the app background from ten bundled images, split over two radio groups, or
 * from a gallery photo, and previews each choice but saves it only on Save. The radio listeners
 * and imageLoaded write the pending choice into tempimg and tempbglib and set btnpos. Save then
 * either asks free users to buy premium for any pick past the fifth image, or copies the pending
 * pair into Config and returns. The clearing flag lets the two groups act as one, since clearing
 * one group fires the other group's listener.
 */
package com.mellerel.RainbowAlarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

public class SfondiFragment extends Fragment {
	ImageView imgSfondo;
	Button btnCancel;
	Button btnSave;
    Button btnGallery;
	RadioGroup rg1;
	RadioGroup rg2;

	SeekBar seek1;
    
	/**
	 * The last option picked: 1 to 9 for images, 10 for the gallery, and 0 when nothing was
	 * picked, in which case Save keeps the current background.
	 */
	int btnpos=0;
	/**
	 * The pending background: a drawable name from imgs or, when tempbglib is true, a gallery file
	 * path.
	 */
	String tempimg;
    boolean tempbglib;

	/**
	 * True while one group is being cleared, so the other group's listener skips its whole body.
	 */
	boolean clearing=false;
	
	/**
	 * Entry i is the name stored in Config.background for radio i+1; for example, radio6 stores
	 * imgs[5].
	 */
	String[] imgs=new String[]{
		"imgbg_nuvole",
		"imgbg_sport",
		"imgbg_chitarra",
		"imgbg_colori",
		"imgbg_bender",
		"imgbg_spazio",
		"imgbg_muro",
		"imgbg_torre",
		"imgbg_bambi",
		"imgbg_valle"};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stores this fragment in the shared Config singleton, so it can be reached from outside
		// the fragment.
		Config.getInstance().sfondofragment=this;

		// Free users get the sfondi layout and others get sfondi_premium; both layouts must define
		// every id looked up below.
		View v = inflater.inflate(Config.getInstance().premium==0?R.layout.sfondi:R.layout.sfondi_premium, container,
				false);
		rg1 = (RadioGroup) v.findViewById(R.id.radioGroupSfondo);
		rg2 = (RadioGroup) v.findViewById(R.id.RadioGroup01);
		btnCancel = (Button) v.findViewById(R.id.buttonAnnulla);
		btnSave = (Button) v.findViewById(R.id.buttonSalva);
        imgSfondo = (ImageView) v.findViewById(R.id.imageSfondo);
        btnGallery = (Button)v.findViewById(R.id.buttonGallery);

        // start from the current background so saving without a new choice keeps it
        tempimg=Config.getInstance().background;
        tempbglib=Config.getInstance().bgFromLibrary;

        // Marks the current choice before any listener is attached, so btnpos stays 0 and the
        // preview is not changed here.
        if(Config.getInstance().bgFromLibrary){
        	rg1.check(R.id.radioGal);	
        }else{
			if(Config.getInstance().background.equals(imgs[0]))
				rg1.check(R.id.radio1);
			if(Config.getInstance().background.equals(imgs[1]))
				rg1.check(R.id.radio2);
			if(Config.getInstance().background.equals(imgs[2]))
				rg1.check(R.id.radio3);
			if(Config.getInstance().background.equals(imgs[3]))
				rg1.check(R.id.radio4);
			if(Config.getInstance().background.equals(imgs[4]))
				rg1.check(R.id.radio5);
			if(Config.getInstance().background.equals(imgs[5]))
				rg2.check(R.id.radio6);
			if(Config.getInstance().background.equals(imgs[6]))
				rg2.check(R.id.radio7);
			if(Config.getInstance().background.equals(imgs[7]))
				rg2.check(R.id.radio8);
			if(Config.getInstance().background.equals(imgs[8]))
				rg2.check(R.id.radio9);	
			if(Config.getInstance().background.equals(imgs[9]))
				rg2.check(R.id.radio10);
	        	
		}
        
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	if(!clearing){
            		if(checkedId!=-1){
            			// Example: tapping radio2 while radio7 is checked clears rg2, whose
            			// listener gets -1 and, with clearing set, does nothing, so the new choice
            			// is not undone.
            			clearing=true;
            			rg2.clearCheck();
            			clearing=false;
            		}
	            	Config c=Config.getInstance();
	
					if(checkedId==R.id.radio1){
						btnpos=1;
						tempbglib=false;
						tempimg=imgs[0];
						imgSfondo.setImageResource(R.drawable.imgbg_nuvole);
					}
					if(checkedId==R.id.radio2){
						btnpos=2;
						tempbglib=false;
						tempimg=imgs[1];
						imgSfondo.setImageResource(R.drawable.imgbg_sport);
					}
					if(checkedId==R.id.radio3){
						btnpos=3;
						tempbglib=false;
						tempimg=imgs[2];
						imgSfondo.setImageResource(R.drawable.imgbg_chitarra);
					}
					if(checkedId==R.id.radio4){
						btnpos=4;
						tempbglib=false;
						tempimg=imgs[3];
						imgSfondo.setImageResource(R.drawable.imgbg_colori);
					}
					if(checkedId==R.id.radio5){
						btnpos=5;
						tempbglib=false;
						tempimg=imgs[4];
						imgSfondo.setImageResource(R.drawable.imgbg_bender);
					}
	            	// Choosing the gallery only shows its button; tempimg changes later, when
	            	// imageLoaded receives the picked file.
	            	if(checkedId==R.id.radioGal){
	            		btnpos=10;
	            		btnGallery.setVisibility(Button.VISIBLE);
	            	}else{
	            		btnGallery.setVisibility(Button.INVISIBLE);
	            	}
            	}
            }
        });
        
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	if(!clearing){
            		if(checkedId!=-1){
            			clearing=true;
            			rg1.clearCheck();
            			clearing=false;
            			// Any pick in rg2 also hides the gallery button, since the gallery option
            			// lives in rg1.
            			btnGallery.setVisibility(Button.INVISIBLE);
            		}
	
	            	if(checkedId==R.id.radio6){
						btnpos=6;
						tempbglib=false;
						tempimg=imgs[5];
						imgSfondo.setImageResource(R.drawable.imgbg_spazio);
					}
					if(checkedId==R.id.radio7){
						btnpos=7;
						tempbglib=false;
						tempimg=imgs[6];
						imgSfondo.setImageResource(R.drawable.imgbg_muro);
					}
					if(checkedId==R.id.radio8){
						btnpos=8;
						tempbglib=false;
						tempimg=imgs[7];
						imgSfondo.setImageResource(R.drawable.imgbg_torre);
					}
					if(checkedId==R.id.radio9){
						btnpos=9;
						tempbglib=false;
						tempimg=imgs[8];
						imgSfondo.setImageResource(R.drawable.imgbg_bambi);
					}
					if(checkedId==R.id.radio10){
						btnpos=9;
						tempbglib=false;
						tempimg=imgs[9];
						imgSfondo.setImageResource(R.drawable.imgbg_valle);
					}
					
            	}
            }
        });
        
        
        btnGallery.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the system picker on external images; the result comes back under request
				// code 10403.
				Intent i = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, 10403);
			}
        	 
         });
 
        btnCancel.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Leaves without touching Config, so any pending choice is dropped.
				getActivity().getSupportFragmentManager().popBackStack();
			}
       	 
        });

        btnSave.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Free users who picked past the fifth image or the gallery get a purchase offer
				// instead; for example, btnpos 3 saves, while btnpos 6 or 10 does not.
				if(Config.getInstance().premium == 0 && (btnpos>4)){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					        	// Assumes the host is MainActivity; nothing is saved on this path,
					        	// even after purchase.
					        	MainActivity ma=(MainActivity)getActivity();
					         ma.purchase();
					            break;

					        case DialogInterface.BUTTON_NEGATIVE:
					            //No button clicked
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.doit));
					builder.setMessage(getResources().getString(R.string.premiumBg))
					    .setPositiveButton("Yes", dialogClickListener)
					    .setNegativeButton("No", dialogClickListener).show();				

				}else{
					// Commits both pending values together, so the name and its source stay
					// consistent.
					Config.getInstance().background=tempimg;
					Config.getInstance().bgFromLibrary=tempbglib;
					Config.getInstance().save();
					getActivity().getSupportFragmentManager().popBackStack();
				}
		
			}
       	 
        });
        
        
        // The same view as imgSfondo; it shows the current background until a new choice replaces
        // it.
        ImageView img=(ImageView) v.findViewById(R.id.imageSfondo);
        BitmapUtils.imageToImageview(getActivity(),img,Config.getInstance().background,Config.getInstance().bgFromLibrary);
        
		return v;
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	public void imageLoaded(String picturePath){
		// Decodes the picked file through BitmapUtils with 1024 by 1024 arguments, then copies it
		// to a mutable ARGB_8888 bitmap for the preview.
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(picturePath, 1024, 1024);
	    Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);	
	    imgSfondo.setImageBitmap(mutableBitmap);
        // Only the pending state changes here; Config is written when Save is pressed.
        tempbglib=true;
        tempimg=picturePath;
	}
	
}
