package com.mellerel.RainbowAlarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.List;

/**
 * Main settings screen: name and auto-connect flags, a login button, and buttons opening the
 * sub-settings screens.
 */
public class SettingsFragment extends Fragment  {
	
    EditText editName;
    CheckBox auto3g;
    CheckBox autowifi;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.settings, container, false);
    	
	    editName=(EditText) v.findViewById(R.id.editName);
	    auto3g=(CheckBox) v.findViewById(R.id.checkAuto3g);
	    autowifi=(CheckBox) v.findViewById(R.id.checkAutoWifi);
	    LoginButton authButton = (LoginButton) v.findViewById(R.id.fb_login_button);
	    // Read permissions requested when the user logs in through this button.
	    List<String> PERMISSIONS = Arrays.asList("user_events", "user_friends");
	    authButton.setReadPermissions(PERMISSIONS);

	// Set a user info changed callback to get notified when the person's
	// info changes - for example, when the person updates their name
	// or profile pic
	    authButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
	       // Left empty; user info changes are not used here.
	       @Override
	       public void onUserInfoFetched(GraphUser user) {
	       }
	   });
    	
    	Config c=Config.getInstance();
    	// Load before filling the fields so they show stored values, not stale ones in memory.
    	c.load(this.getActivity());
    	
    	editName.setText(c.name);
    	auto3g.setChecked(c.auto3g);
    	autowifi.setChecked(c.autowifi);
    	
    	Button notizie=(Button) v.findViewById(R.id.buttonNotizie);
		notizie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment newFragment = new Settings2Fragment();
        		// Each sub-screen replaces this one in R.id.container and goes on the back stack,
        		// so Back returns here.
        		FragmentTransaction transaction = SettingsFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

        		// Replace whatever is in the fragment_container view with this fragment,
        		// and add the transaction to the back stack
        		transaction.replace(R.id.container, newFragment);
        		transaction.addToBackStack(null);

        		// Commit the transaction
        		transaction.commit();
				
			}
		});
    	
		Button interessi=(Button) v.findViewById(R.id.btnInterests);
		interessi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment newFragment = new Settings3Fragment();
        		FragmentTransaction transaction = SettingsFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

        		// Replace whatever is in the fragment_container view with this fragment,
        		// and add the transaction to the back stack
        		transaction.replace(R.id.container, newFragment);
        		transaction.addToBackStack(null);

        		// Commit the transaction
        		transaction.commit();
				
			}
		});
		
		Button suoni_sveglia=(Button) v.findViewById(R.id.buttonSuonoSveglia);
		suoni_sveglia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onPause below runs on this replace, so the name and flags are saved before the
				// sub-screen opens.
				Fragment newFragment = new ScegliSvegliaFragment();
        		FragmentTransaction transaction = SettingsFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

        		// Replace whatever is in the fragment_container view with this fragment,
        		// and add the transaction to the back stack
        		transaction.replace(R.id.container, newFragment);
        		transaction.addToBackStack(null);

        		// Commit the transaction
        		transaction.commit();
				
			}
		});
		
		Button sfondi=(Button) v.findViewById(R.id.buttonSfondi);
		sfondi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment newFragment = new SfondiFragment();
				FragmentTransaction transaction = SettingsFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

        		// Replace whatever is in the fragment_container view with this fragment,
        		// and add the transaction to the back stack
        		transaction.replace(R.id.container, newFragment);
        		transaction.addToBackStack(null);

        		// Commit the transaction
        		transaction.commit();
				
			}
		});
	    
        ImageView img=(ImageView) v.findViewById(R.id.imageSfondo);
        BitmapUtils.imageToImageview(getActivity(),img,Config.getInstance().background,Config.getInstance().bgFromLibrary);
    	
    	
    	return v;
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	
    	Config c=Config.getInstance();
    	// Copies all fields into Config and saves; runs whenever this screen is paused or
    	// replaced.
    	c.name=editName.getText().toString();
    	c.auto3g=auto3g.isChecked();
    	c.autowifi=autowifi.isChecked();
    	c.save();
    	
    }
    
}
