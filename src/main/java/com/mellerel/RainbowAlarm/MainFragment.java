/*
 * Builds a spoken daily briefing. It finds a location, creates six Info items from it, loads them
 * on parallel threads and reads their phrases aloud through TextToSpeech. setSveglia picks one of
 * two modes and must be called before the view is built. The normal screen has one button per item
 * plus a read-all button, while alarm mode shows a live clock and a snooze button and reads
 * everything by itself once loading ends. Control runs from onCreateView through getPosition, then
 * gotPosition or noGps, then loadAll and loadData. A 30-second watchdog and the location fallback
 * share the bruttagiornata flag; once it is set, loading stops and the fragment speaks an error
 * and pops itself off the back stack.
 */
package com.mellerel.RainbowAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainFragment extends Fragment {

	/**
	 * Seconds to wait for a single location update before noGps falls back to the saved position.
	 */
	static final int TIMEOUTGPS = 10;
	/**
	 * Seconds the whole load may take before the watchdog in onCreateView gives up; this is 30000
	 * ms in its sleep.
	 */
	static final int TIMEOUTALL = 30;

	View rootView;
	/**
	 * Set by the location listener when a fix arrives, or by the TIMEOUTGPS thread when it calls
	 * noGps; whichever comes second then does nothing.
	 */
	boolean foundpos;
	/**
	 * Set once loading has failed or timed out. After that, loadData returns early or stops
	 * waiting, late location fixes are ignored, and the watchdog does not report twice.
	 */
	boolean bruttagiornata;
	/**
	 * Set in onDestroy; it ends the once-a-second clock loop, and the location and watchdog
	 * threads then leave the screen alone.
	 */
	boolean fragdestroyed;
	/**
	 * Set by loadData after all six items have loaded, so the watchdog leaves the screen alone.
	 */
	boolean loaded;
	/**
	 * Alarm mode as passed to setSveglia. Unlike sveglia it is not reset by this class, so the
	 * settings button still pops back to home after the automatic reading.
	 */
	public boolean svegliaorig;
	MyAlarm alarm;
	TextToSpeech ttobj;
	boolean fragvisible;
	/**
	 * Indexes 0 to 5 match the per-item buttons and Config.checkInfo; loadData replaces the whole
	 * array with freshly built items.
	 */
	Info[] info = new Info[6];
	ProgressDialog dialog;
	/**
	 * Chooses the alarm layout and the automatic reading; it is set to false once the reading has
	 * been queued.
	 */
	private boolean sveglia;
	/**
	 * Becomes true only when the TTS engine reports a successful init; until then parla vibrates
	 * and optionally toasts instead of speaking.
	 */
	boolean ttsinitialized = false;
	/**
	 * Creation time; loadData uses it to keep the alarm ringing for at least 8 seconds before
	 * speaking.
	 */
	long startTime;

	/**
	 * Must be called before onCreateView, because the layout choice and the button wiring both
	 * depend on it.
	 */
	public void setSveglia(boolean sveglia) {
		this.svegliaorig = sveglia;
		this.sveglia= sveglia;
	}
	
	@Override
	public void onDestroy() {
		fragdestroyed = true;
		// The alarm's wake lock and keyguard lock end with its screen.
		Config config = Config.getInstance();
		if (config.wakeLock != null) config.wakeLock.release();
		if (config.keyguardLock != null) config.keyguardLock.reenableKeyguard();
		config.wakeLock = null;
		config.keyguardLock = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		fragvisible = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		fragvisible = true;
		super.onResume();
	}
	
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		startTime = System.currentTimeMillis();
		
		// The host must be MainActivity; the fragment registers itself there.
		MainActivity main = (MainActivity) getActivity();
		main.mainfragment = MainFragment.this;

		// Alarm mode takes the morning layout, or its premium variant when premium is non-zero;
		// normal mode takes the regular layout.
		rootView = inflater.inflate(sveglia
				? Config.getInstance().premium == 0 
				? R.layout.fragment_main_mattina
				: R.layout.fragment_main_mattina_premium
				: R.layout.fragment_main, container, false);
		Config.getInstance().load(getActivity());
		
		// Init is asynchronous. onInit registers the two earcons that parla plays in place of the
		// bracketed tags.
		ttobj = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if(status != TextToSpeech.ERROR) {
					ttobj.setLanguage(Locale.getDefault());
					ttobj.addEarcon("[risata]", 
							"com.mellerel.RainbowAlarm",
							R.raw.laugh);
					ttobj.addEarcon("[applauso]",
							"com.mellerel.RainbowAlarm",
							R.raw.applause_1);
					ttsinitialized = true;
				}
			}

		});

		// Normal mode: each button speaks a single item and flushes whatever is being spoken.
		if (!sveglia) {
			ImageButton btnAll = (ImageButton) rootView.findViewById(R.id.buttonAll);
			btnAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnAllClicked();
				}
			});
			
			ImageButton btnData = (ImageButton) rootView.findViewById(R.id.buttonCalen);
			btnData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parla(info[0].getPhrase(), TextToSpeech.QUEUE_FLUSH, false);
				}
			});
			
			ImageButton btnMeteo = (ImageButton) rootView.findViewById(R.id.buttonMeteo);
			btnMeteo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parla(info[1].getPhrase(), TextToSpeech.QUEUE_FLUSH, false);
				}
			});
			
			ImageButton btnCake = (ImageButton) rootView.findViewById(R.id.buttonComple);
			btnCake.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parla(info[2].getPhrase(), TextToSpeech.QUEUE_FLUSH, false);
				}
			});
			
			ImageButton btnEvents = (ImageButton) rootView.findViewById(R.id.buttonEvents);
			btnEvents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parla(info[3].getPhrase(), TextToSpeech.QUEUE_FLUSH, false);
				}
			});
			
			ImageButton btnNews = (ImageButton) rootView.findViewById(R.id.buttonNews);
			btnNews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parla(info[4].getPhrase(), TextToSpeech.QUEUE_FLUSH, false);
				}
			});
			
			ImageButton btnHumor = (ImageButton) rootView.findViewById(R.id.buttonHumor);
			btnHumor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parla(info[5].getPhrase(), TextToSpeech.QUEUE_FLUSH, false);
				}
			});
			
		}
		else {
			//mostra l'ora
			new Thread() {
				public void run() {
					// Refreshes the HH:mm clock once a second while the fragment is visible. The
					// view lookup and update run on the UI thread, and the loop ends when
					// onDestroy sets fragdestroyed.
					while (!fragdestroyed)
					{
						if (fragvisible)
						    getActivity().runOnUiThread(new Runnable() {
						    public void run() {
						       TextView tv = (TextView)rootView.findViewById(R.id.textOra);
						       if (tv != null) {
						        Calendar cal = Calendar.getInstance();
						    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						    	tv.setText(sdf.format(cal.getTime()));
						       }
						    }
						});
						try {
							Thread.sleep(1000);
						} catch (Exception e) { }
					}
				}
			}.start();

			ImageButton btnSnooze = (ImageButton) rootView.findViewById(R.id.buttonSnooze);
			btnSnooze.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snooze();
				}
			});
		}

		// Stops the ringtone and any speech; in alarm mode it also returns to the previous screen.
		// snooze reuses this handler through performClick.
		ImageButton btnSettings = (ImageButton) rootView.findViewById(R.id.buttonSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//stoppa la sveglia e vai alle impostazioni
				Ringtone ring = Config.getInstance().ring;
				if (ring != null) ring.stop();
				if (svegliaorig) 
					getActivity().getSupportFragmentManager().popBackStack(); //torna alla home
				if (ttobj.isSpeaking()) ttobj.stop();
			}
		});

		// A blocking spinner. loadData dismisses it on success; the watchdog or noGps dismisses it
		// on failure.
		dialog = ProgressDialog.show(getActivity(),
				"", getString(R.string.loading), true);
		// Watchdog: after TIMEOUTALL seconds, if nothing has loaded, no failure is flagged yet and
		// the screen is still there, it flags the failure, dismisses the spinner and calls
		// erroreGpsInternet(false).
		new Thread(new Runnable() {
		    public void run() {
		    	try {
					Thread.sleep(TIMEOUTALL*1000);
				} catch (Exception e) { }
		    	if (!loaded && !bruttagiornata && !fragdestroyed)
		    	{
			    	bruttagiornata = true;
			    	getActivity().runOnUiThread(new Runnable() {
					    public void run() {
					    	if (dialog != null) dialog.dismiss();
					    }
					});
			    	erroreGpsInternet(false);
			    }
		    }
		}).start();
		// Starts the location lookup on a background thread and returns at once.
		getPosition();
		
		ImageView img = (ImageView) rootView.findViewById(R.id.imageSfondo);
		BitmapUtils.imageToImageview(getActivity(), img, 
				Config.getInstance().background, Config.getInstance().bgFromLibrary);

		return rootView;
	}

	/**
	 * The greeting with the configured name flushes the queue. Then each item whose Config.checkInfo
	 * entry at the same index is true is queued, followed by 500 ms of silence. For checkInfo =
	 * {true, false, true, false, false, false} it speaks the greeting, item 0, a pause, item 2 and
	 * a pause.
	 */
	public void btnAllClicked() {
		parla(String.format(getResources().getString(R.string.hello_world), Config.getInstance().name), TextToSpeech.QUEUE_FLUSH, false);
		int index = 0;
		for (Info i: info) {
			if (Config.getInstance().checkInfo[index]) {
				parla(i.getPhrase(), TextToSpeech.QUEUE_ADD, false);
				ttobj.playSilence(500, TextToSpeech.QUEUE_ADD, null);
			}
			++index;
		}
	}
	
	/**
	 * Non-premium users get a purchase prompt instead; premium users get a one-shot wakeup 15
	 * minutes from now.
	 */
	public void snooze() {
		if (Config.getInstance().premium == 0) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						// compra premium
						MainActivity ma = (MainActivity) getActivity();
						ma.purchase();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// nada
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.doit));
			builder.setMessage(getResources().getString(R.string.premiumSnooze)).setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
		}
		else {
			AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
			// Request code 1 with the same receiver intent yields the same PendingIntent, so a
			// repeated snooze replaces the earlier one in AlarmManager.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 1, intent, 0);
			// rimanda di 15 minuti
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis()+15*60*1000);

			alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
			// Splits the remaining time into hours and minutes for the toast. Both conversions
			// truncate, so 899,990 ms gives ah = 0 and am = 14.
			long millis = calendar.getTimeInMillis()-System.currentTimeMillis();
			long ah = TimeUnit.MILLISECONDS.toHours(millis);
			long am = TimeUnit.MILLISECONDS.toMinutes(millis) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));

			Toast.makeText(getActivity(), 
					String.format(getResources().getString(R.string.toastSveglia1) + " %d " + getResources().getString(R.string.toastHour) + " %d " + getResources().getString(R.string.toastSveglia2), ah, am), Toast.LENGTH_LONG).show();
			// Reuses the settings button handler to stop the ringtone and speech and leave the
			// alarm screen.
			ImageButton btnSettings = (ImageButton)rootView.findViewById(R.id.buttonSettings);
			btnSettings.performClick(); //torna indietro
		}
	}
	
	/**
	 * Opens the system location settings and returns true when GPS is off; returns false when GPS
	 * is already on.
	 */
	public boolean ActivateGPS() {
		final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );

		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * Tries the cached fix of the first enabled provider first. Failing that, it asks the best
	 * enabled coarse provider for one update on the main looper, guarded by a TIMEOUTGPS fallback
	 * to noGps. With no provider at all it falls back at once.
	 */
	private void getPosition() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE); //bassa, che consuma meno
				Location loc;
				try {
					// Throws when no provider is enabled (get(0) on an empty list) or when there
					// is no cached fix; both cases go to the fallback.
					loc = locationManager.getLastKnownLocation(locationManager.getProviders(true).get(0));
					if (loc == null) throw new Exception();
				} catch (Exception noloc) { //non c'è un posto dove pescare
					//gps non attivato
					//prova network
					String provider = locationManager.getBestProvider(criteria, true);
					if (provider != null) {
						new Thread() {
							public void run() {
								try {
									Thread.sleep(TIMEOUTGPS * 1000);
								} catch (Exception e) { }
								// If no fix has arrived within TIMEOUTGPS seconds, the saved
								// position is used instead, and a later fix is dropped.
								if (!foundpos && !fragdestroyed) {
									foundpos = true;
									noGps();
								}
							}
						}.start();
						locationManager.requestSingleUpdate(criteria, new LocationListener() {
							@Override
							public void onLocationChanged(Location location) {
								// Fixes that arrive after a failure has been flagged, after the
								// fallback or after the screen has gone are dropped.
								if (!bruttagiornata && !foundpos && !fragdestroyed) {
									foundpos = true;
									gotPosition(location);
								}
							}

							@Override
							public void onStatusChanged(String provider, int status, Bundle extras) {
							}

							@Override
							public void onProviderEnabled(String provider) {
							}

							@Override
							public void onProviderDisabled(String provider) {
							}
						}, Looper.getMainLooper());
					} else {
						noGps();
					}
					// The result comes later through the listener or noGps, so this thread ends
					// here.
					return;
				}
				gotPosition(loc);
			}
		}).start();
	}

	/**
	 * Falls back to the last saved coordinates. The pair (0, 0) counts as nothing saved and ends
	 * in erroreGpsInternet(true).
	 */
	public void noGps() {
		float lat = Config.getInstance().lat;
		float lon = Config.getInstance().lon;
		if (lat == 0 && lon == 0) { 
			// nessun default
			bruttagiornata = true;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (dialog != null) dialog.dismiss();
				}
			});
			erroreGpsInternet(true);
		}
		else {
			// The provider name only labels this synthetic fix.
			Location loc = new Location("dummyprovider");
		 	loc.setLatitude(lat);
		 	loc.setLongitude(lon);
		 	gotPosition(loc);
		}
	}
	
	/**
	 * Saves the fix as floats so noGps can reuse it next time, then starts loading on whatever
	 * thread delivered the location.
	 */
	private void gotPosition(final Location loc) {
		//posizione trovata
		Config.getInstance().lat = (float) loc.getLatitude();
		Config.getInstance().lon = (float) loc.getLongitude();
		Config.getInstance().save();
		loadAll(loc);
	}

	void loadAll(Location loc) {
		loadData(loc);
	}
	
	/**
	 * Blocks its calling background thread. It builds new items, loads each on its own thread,
	 * then checks once a second until six completions are counted or a failure is flagged.
	 */
	private void loadData(final Location loc) {
		if (bruttagiornata) return;
		Activity c = getActivity();
		Info[] info = new Info[]{
				new InfoData(loc, c),
				new InfoMeteo(loc, c),
				new InfoComple(c),
				new InfoEvents(getActivity(), c),
				new InfoNews(c),
				new InfoHumor(c)
		};
		this.info = info;
		// Each finished loader appends one marker under the list's lock, so the list size is the
		// completion count.
		final LinkedList<Object> completed = new LinkedList<Object>();
		for (final Info i : info) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					i.load();
					Log.e(i.getClass().getCanonicalName(), "loaded");
					synchronized (completed) {
						completed.add(new Object());
					}
				}
			}).start();
		}
		// attende che tutte le info siano caricate
		while (!bruttagiornata) {
			synchronized (completed) {
				if (completed.size() == 6) break;
			}
			try { Thread.sleep(1000); } catch (Exception e) { }
		}
		// Reached after all six items finish or after a failure. Only success dismisses the
		// spinner and sets loaded, which keeps the watchdog from reporting.
		if (!bruttagiornata) {
			dialog.dismiss();
			loaded = true;
			
			if (sveglia) {
				//sono arrivato qua
				long endTime = System.currentTimeMillis();
				long passato = endTime - startTime;
				// Keeps the ringtone going for at least 8 s from view creation, since speaking
				// stops it. For example, loading done at 3000 ms sleeps another 5000 ms.
				if (passato < 8000) {
					try {
						Thread.sleep(8000-passato);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				try {
					Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(2000);
					// Speech is started from the UI thread; clearing sveglia there marks the
					// automatic reading as done.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							btnAllClicked();
							sveglia = false;
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Vibrates for 2 s, queues a message, then leaves the screen. true selects the noGps string
	 * and false selects noInternet; the text is also toasted if TTS is not ready.
	 */
	private void erroreGpsInternet(boolean gps) {
		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(2000);

		if (gps) parla(getResources().getString(R.string.noGps), TextToSpeech.QUEUE_ADD, true);
		else parla(getResources().getString(R.string.noInternet), TextToSpeech.QUEUE_ADD, true);

		getActivity().getSupportFragmentManager().popBackStack();		
	}

	/**
	 * Speaks on the alarm audio stream after stopping the ringtone. A [risata] or [applauso] tag
	 * is removed from the text and its earcon is queued after the speech; when both tags appear,
	 * only [risata] is handled. For "Good day [applauso]" it speaks "Good day " and then plays the
	 * applause sound. Before TTS is ready it vibrates for one second and, when showToast is set,
	 * shows the text as a toast.
	 */
	void parla(final String text, int queueMode, final boolean showToast) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_ALARM));
		if (ttsinitialized) {
			String spoken = text;
			Ringtone ring = Config.getInstance().ring;
			if (ring != null) ring.stop(); //silenzia la ring
			if (spoken.contains("[risata]")) {
			        spoken = spoken.replace("[risata]", "");
					ttobj.speak(spoken,  queueMode, params);
					ttobj.playEarcon("[risata]", TextToSpeech.QUEUE_ADD,  null);
			} else if (spoken.contains("[applauso]")) {
					spoken = spoken.replace("[applauso]", "");
					ttobj.speak(spoken, queueMode, params);
					ttobj.playEarcon("[applauso]",  TextToSpeech.QUEUE_ADD, null);
			} else {
					ttobj.speak(spoken, queueMode, params);
			}
		}
		else {
			final Activity activity = getActivity();
			activity.runOnUiThread(new Runnable() {
			    public void run() {
					if (showToast) {
						Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
					}
					((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
			    }
			});
		}
	}
}
