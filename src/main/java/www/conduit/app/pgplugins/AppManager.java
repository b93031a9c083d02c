/*
 * Connects page actions to the native shell. execute maps each action string to a private method,
 * and most of those methods post a Runnable to the UI thread that calls ConduitMainAct or its
 * header and navigation views. Most actions return NO_RESULT with the callback kept, and their
 * Runnable sends success or error to the callbackId once the UI work has run. hideExperience,
 * renderHeader, updateNavigationItem, pageReady and onApplicationDone answer OK at once, and the
 * two visibility queries read view state synchronously. The constructor publishes itself in a
 * static, and preferences and screen density are cached in statics on first use.
 */
package www.conduit.app.pgplugins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.views.HeaderView;
import www.conduit.app.views.NavigationView;

public class AppManager extends Plugin {
	
	// static instance for easy access
	private static AppManager s_instance;

	/**
	 * Name of the private SharedPreferences file opened by getSharedPreferences.
	 */
	private static final String PREFS_NAME = "ConduitPreferences";

	/**
	 * execute compares these with case-sensitive equals, so each must match the page's action
	 * string exactly, including the spelling of the two visibility queries.
	 */
	private static final String CREATE_APP = "createApp";
	private static final String RENDER_NAVIGATION= "renderNavigation";
	private static final String UPDATE_NAVIGATION_ITEM = "updateNavigationItem";
	private static final String ADD_INFO_BAR_BUTTON = "addInfoBarButton";
	private static final String REMOVE_INFO_BAR_BUTTON = "removeInfoBarButton";
	private static final String ADD_REFRESH_BUTTON = "addRefreshButton";
	private static final String REMOVE_REFRESH_BUTTON = "removeRefreshButton";
	private static final String REMOVE_ALL_INFO_BAR_BUTTONS = "removeAllInfoBarButtons";
	private static final String HIDE_INFO_BAR = "hideInfoBar";
	private static final String SHOW_INFO_BAR = "showInfoBar";
	private static final String TOGGLE_INFO_BAR = "toggleInfoBar";
	private static final String IS_INFO_BAR_VISIBLE = "isInfoBarVisable";
	private static final String HIDE_NAV_BAR = "hideNavigationBar";
	private static final String SHOW_NAV_BAR = "showNavigationBar";
	private static final String TOGGLE_NAV_BAR = "toggleNavigationBar";
	private static final String IS_NAV_BAR_VISIBLE = "isNavigationBarVisable";
	private static final String SHOW_EXPERIENCE = "showExperience";
	private static final String HIDE_EXPERIENCE = "hideExperience";
	private static final String RENDER_HEADER = "renderHeader";
	private static final String PAGE_READY = "pageReady";
	private static final String ON_APPLICATION_DONE = "onApplicationDone";
	private static final String PREPARE_TRANSITION = "prepareTransition";
	private static final String DO_TRANSITION = "doTransition";

	/**
	 * These static caches are shared by every instance: mPreferences is filled by
	 * getSharedPreferences, and in sScreenDensity the value 0 means not read yet.
	 */
	private static SharedPreferences mPreferences;
	private static int sScreenDensity;


	public AppManager() {
		s_instance = this;
	}

	/**
	 * getInstance Returns the instance that was created by PhoneGap.
	 */
	public static AppManager getInstance() {
		return s_instance;
	}
	
	private PluginResult noResult() {
		// NO_RESULT with keepCallback leaves the page's callback registered, so a later success or
		// error on the same callbackId still reaches it.
		PluginResult r = new PluginResult(Status.NO_RESULT);
		r.setKeepCallback(true);
		return r;
	}

	private PluginResult resultOk() {
		return new PluginResult(Status.OK);
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		
		// Argument errors (for example args.getInt(0) on a missing element) and synchronous helper
		// failures are logged and become ERROR. Exceptions inside posted Runnables happen later
		// and never reach this catch.
		try {
			if (action.equals(CREATE_APP)) {
				createApp(args.getJSONObject(0), callbackId);
				return noResult();
			} else if (action.equals (ADD_INFO_BAR_BUTTON)) {
				// The arguments are positional: the button id, the icon URL, and whether the
				// button goes on the right.
				addInfoBarButton(args.getInt(0), args.getString(1), args.getBoolean(2), callbackId);
				return noResult();
			} else if (action.equals (REMOVE_INFO_BAR_BUTTON)) {
				removeInfoBarButton(args.getInt(0), callbackId);
				return noResult();
			} else if (action.equals (ADD_REFRESH_BUTTON)) {
				addRefreshButton(callbackId);
				return noResult();
			} else if (action.equals(REMOVE_REFRESH_BUTTON)) {
				removeRefreshButton(callbackId);
				return noResult();
			} else if (action.equals(REMOVE_ALL_INFO_BAR_BUTTONS)) {
				removeAllInfoBarButtons(callbackId);
				return noResult();
			} else if (action.equals(HIDE_INFO_BAR)) {
				showInfoBar(callbackId, false);
				return noResult();
			} else if (action.equals(SHOW_INFO_BAR)) {
				showInfoBar(callbackId, true);
				return noResult();
			} else if (action.equals(TOGGLE_INFO_BAR)) {
				toggleInfoBar(callbackId);
				return noResult();
			} else if (action.equals(IS_INFO_BAR_VISIBLE)) {
				// The visibility queries answer immediately with a boolean rather than through a
				// later callback.
				return isInfoBarVisible();
			} else if (action.equals(HIDE_NAV_BAR)) {
				showNavigationBar(callbackId, false);
				return noResult();
			} else if (action.equals(SHOW_NAV_BAR)) {
				showNavigationBar(callbackId, true);
				return noResult();
			} else if (action.equals(TOGGLE_NAV_BAR)) {
				toggleNavigationBar(callbackId);
				return noResult();
			} else if (action.equals(IS_NAV_BAR_VISIBLE)) {
				return isNavigationBarVisible();
			} else if (action.equals(SHOW_EXPERIENCE)) {
				showRevu(callbackId);
				return noResult();
			} else if (action.equals(HIDE_EXPERIENCE)) {
				// The actions answering OK here do so right after posting, before their UI work
				// has run.
				hideRevu();
				return resultOk();
			} else if (action.equals(RENDER_HEADER)) {
				renderHeader();
				return resultOk();
			} else if (action.equals(RENDER_NAVIGATION)) {
				renderNavigation(callbackId);
				return noResult();
			} else if (action.equals(UPDATE_NAVIGATION_ITEM)){
				updateNavigationItem(args.getInt(0), args.getJSONObject(1));
				return resultOk();
			} else if (action.equals(PAGE_READY)) {
				pageReady();
				return resultOk();
			} else if (action.equals(ON_APPLICATION_DONE)) {
				onApplicationDone();
				return resultOk();
			} else if (action.equals(PREPARE_TRANSITION)) {
				prepareTransition(callbackId);
				return noResult();
			} else if (action.equals(DO_TRANSITION)) {
				// The show flag is taken from the first argument.
				doTransition(args.getBoolean(0));
				return noResult();
			}
		} catch (Exception e) {
			Log.e("Conduit", "Exception on " + action + ": " + e.toString());
		}
		
		// If we get here, we did not execute a command, or we did not work.
		return new PluginResult(Status.ERROR);
	}

	/**
	 * onApplicationDone - notifies the main activity that the application is done
	 */
	private void onApplicationDone() {
	    
		this.ctx.runOnUiThread(new Runnable() {
	        public void run() {
	        	((ConduitMainAct)ctx).onApplicationDone();
	        }
	    });
	}
	
	private void prepareTransition(final String callback) {
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct)ctx).prepareTransition();
				// success is sent only after prepareTransition has returned on the UI thread, so
				// the page's callback fires once the activity is prepared.
				success(new PluginResult(Status.OK), callback);
			}
		});
	}
	
	private void doTransition(final boolean show) {
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct)ctx).doTransition(show);
			}
		});
	}
	
	/**
	 * pageReady - called when a page has successfully been loaded
	 */
	private void pageReady() {
	    
		this.ctx.runOnUiThread(new Runnable() {
	        public void run() {
	        	((ConduitMainAct)ctx).onPageReady();
	        }
	    });
	}

	private void toggleNavigationBar(final String callbackId) {

		this.ctx.runOnUiThread(new Runnable() {
	        public void run() {
	        	NavigationView navView = ((ConduitMainAct)ctx).getNavigationView();
	        	// The read and the flip happen in the same UI-thread Runnable, so two toggles
	        	// posted in order take effect in order.
	        	boolean state = navView.isVisible();
	        	navView.setVisible(!state);
				success(new PluginResult(Status.OK), callbackId);
	        }
	    });

	}

	private PluginResult isNavigationBarVisible() {
		// This runs on execute's thread, not the UI thread, so a show or hide still queued on the
		// UI thread is not yet reflected in the answer.
		return new PluginResult(Status.OK, ((ConduitMainAct)ctx).getNavigationView().isVisible());
	}

	private void showNavigationBar(final String callbackId, final boolean show) {
		this.ctx.runOnUiThread(new Runnable() {
	        public void run() {
	        	((ConduitMainAct)ctx).getNavigationView().setVisible(show);
				success(new PluginResult(Status.OK), callbackId);
	        }
	    });
	}

	/**
	 * removeAllInfoBarButtons - remove all InfoBarButtons
	 * @param callbackId String - the callback ID for the response, may be null
	 */

	public void removeAllInfoBarButtons(final String callbackId) {
		
		this.ctx.runOnUiThread(new Runnable() {
	        public void run() {
	        	((ConduitMainAct)ctx).getHeaderView().removeAllButtons();
	        	// Unlike the other helpers, this one skips the answer when callbackId is null, so
	        	// native code can call it without a page callback.
	        	if (callbackId != null) {
					success(new PluginResult(Status.OK), callbackId);
	        	}
	        }
		});
	}

	private void removeInfoBarButton(final int id, final String callbackId) {
		
		this.ctx.runOnUiThread(new Runnable() {
	        public void run() {
	        	// Any failure in removing the button is ignored, and OK is still sent.
	        	try{
	        		((ConduitMainAct)ctx).getHeaderView().removeButton(id);
	        	} catch (Exception e){}
				success(new PluginResult(Status.OK), callbackId);
	        }
	    });
	}

	/**
	 * addInfoBarButton - adding a button to the info bar
	 * 
	 * @param id int - a unique ID of the resulting button
	 * @param iconUrl String - the icon URL for the resulting button
	 * @param addToRight boolean - whether the button is added on the right hand side
	 * @param callbackId String - the callback ID for the response
	 * @throws Exception
	 */
	private void addInfoBarButton(final int id, final String iconUrl, final boolean addToRight, final String callbackId) throws Exception {
		this.ctx.runOnUiThread(new Runnable() {
	        public void run() {
				try {
				   ((ConduitMainAct)ctx).getHeaderView().addInfoBarButton(id, iconUrl, addToRight, callbackId);
				   // The success payload carries the button id back to the page; callbackId is
				   // also handed to the header view.
				   success(new PluginResult(Status.OK, id), callbackId);
				} catch (Exception e) {
				   error(new PluginResult(Status.ERROR), callbackId);
				}
	        }
	    });
	}

	/**
	 * remove the latest refresh button
	 * @param callbackId
	 */
	private void removeRefreshButton(final String callbackId) {

		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
				// A failure in removing the refresh button is swallowed, and OK is sent either
				// way.
				try
				{
					((ConduitMainAct)ctx).getHeaderView().removeRefreshButton();
				} catch (Exception ex){}
				success(new PluginResult(Status.OK), callbackId);
			}
		});

	}

	/**
	 * add a refresh button
	 * @param callbackId
	 */
	private void addRefreshButton(final String callbackId) {

		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
				// On success nothing is answered here because callbackId goes to the header view;
				// only a failure answers ERROR directly.
				try
				{
					((ConduitMainAct)ctx).getHeaderView().addRefreshButton(callbackId);
				} catch (Exception ex){
					error(new PluginResult(Status.ERROR), callbackId);
				}
			}
		});
	}

	/**
	 * isInfoBarVisible
	 */
	private PluginResult isInfoBarVisible() {
		// Same synchronous read as isNavigationBarVisible, but on the header view.
		return new PluginResult(Status.OK, ((ConduitMainAct)ctx).getHeaderView().isVisible());
	}

	/**
	 * toggle the InfoBar Visibility
	 * @param callbackId String - the callback ID for the response
	 */
	private void toggleInfoBar(final String callbackId) {
		
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
	        	HeaderView headerView = ((ConduitMainAct)ctx).getHeaderView();
				boolean state = headerView.isVisible();
	        	headerView.setVisible(!state);
				success(new PluginResult(Status.OK), callbackId);

			}
		});

	}

	/**
	 * Show/Hide the InfoBar
	 * @param callbackId String - the callback ID for the response
	 * @param show boolean - the visibility state
	 */
	private void showInfoBar(final String callbackId, final boolean show) { 

		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct)ctx).getHeaderView().setVisible(show);
				success(new PluginResult(Status.OK), callbackId);

			}
		});

	}

	private void showRevu(final String callbackId) {
		
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
	        	((ConduitMainAct)ctx).showRevu(callbackId);
			}
		});
	}

	private void hideRevu() { 
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
	        	((ConduitMainAct)ctx).hideRevu();
			}
		});
	}

	private void renderHeader() { 
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
	        	((ConduitMainAct)ctx).renderHeader();
			}
		});
	}

	private void renderNavigation(final String callbackId) { 
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct)ctx).renderNavigation(callbackId);
			}
		});
	}

	private void updateNavigationItem(final int index, JSONObject itemData) throws JSONException { 
		// Both keys are read before posting. A missing label or icon therefore throws on the
		// calling thread, and execute answers ERROR instead of OK.
		final String itemLabel = itemData.getString("label");
		final String itemIconUrl = itemData.getString("icon");
		    
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
	        	((ConduitMainAct)ctx).updateNavigationItem(index, itemLabel, itemIconUrl);
			}
		});
	}

	private void createApp(final JSONObject appDataObj, final String callbackId) throws JSONException 
	{
		this.ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct)ctx).showApplication(appDataObj);
				success(new PluginResult(Status.OK), callbackId);
			}
		});
	   	
	}	
	

	/**
	 * Cached in a static on first use and then shared by all instances.
	 */
	public SharedPreferences getSharedPreferences() {
		// The file is opened from the context of whichever instance calls first; every later call
		// returns the cached object.
		if (mPreferences == null) {
			Context context = ctx.getContext();
			mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}

		return mPreferences;
	}
	
	/**
	 * Answers callbackId for a view and keeps the callback, so that later taps answer it too.
	 */
	public void successKeep(PluginResult result, String callbackId) {
		// keepCallback must be set before success, because success sends the result as it stands
		// at that point.
		result.setKeepCallback(true);
		success(result, callbackId);
	}

	public void resetExperience() {
		// Runs Experience.reset() in the page; nothing is returned to the caller.
		sendJavascript("Experience.reset();");
	}
	
	public static int getDensityDpi() {
		
		// 0 means not measured yet. The first call needs getInstance() to be non-null with an
		// Activity as its ctx. After that, a 240 dpi screen returns 240 on every call without
		// querying the display again.
		if (sScreenDensity == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)(getInstance()).ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			sScreenDensity = metrics.densityDpi;
		}
		
		return sScreenDensity;
	}
}
