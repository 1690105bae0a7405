/*
 * Builds the app's shared options menu and carries out the chosen entry for whichever activity
 * shows it. One instance is created when the class loads. It reads
 * AbstractHome.APPLICATION_CONTEXT and its ConfigurationManager at that moment, so that context
 * must be set before MenuManager is first used. addGlobalOptions fills a menu, and
 * handleMenuOption acts on the ids it added.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zalralor.ChrisBrown.Home;
import com.zalralor.ChrisBrown.HomePro;
import com.zalralor.ChrisBrown.R;
import com.zalralor.ChrisBrown.UserAccount;
import com.zalralor.ChrisBrown.UserSettings;
import com.zalralor.framework.AbstractHome;
import com.zalralor.views.UtilityBar;

public class MenuManager {
	public static final String TAG = MenuManager.class.getName();
	
	/**
	 * ROOT_GROUP serves as both the group id and the order of every item added below.
	 */
	public static final int ROOT_GROUP = 0;
	public static final int GENERAL_SETTINGS = 0;
	public static final int HOME = 1;
	public static final int SEARCH = 2;
	public static final int ACCOUNTS = 3;//user_account
	
	private final static MenuManager INSTANCE = new MenuManager();
	private Context context;
	private ConfigurationManager confMan;
    
    private MenuManager() { 
    	context = AbstractHome.APPLICATION_CONTEXT;
    	confMan = ConfigurationManager.getConfig(context);
    }
    
    public static MenuManager getInstance() {
    	return INSTANCE;
    }
    
    public void addGlobalOptions(Menu menu) {
    	// The HOME item doubles as a marker that the options are already present, so calling this
    	// again for the same menu adds nothing twice.
    	if(menu.findItem(HOME) == null) {
    		MenuItem item;
    		item = menu.add(ROOT_GROUP, HOME, ROOT_GROUP, context.getString(R.string.home));
    		item.setIcon(R.drawable.ic_menu_home);
    		
    		item = menu.add(ROOT_GROUP, GENERAL_SETTINGS, ROOT_GROUP, context.getString(R.string.preferences));
    		item.setIcon(R.drawable.ic_menu_preferences);
    		
    		// Search is offered only with a loaded configuration whose tier is above 0.
    		if(confMan != null && confMan.getTier() > 0) {
    			item = menu.add(ROOT_GROUP, SEARCH, ROOT_GROUP, context.getString(R.string.search));
    			item.setIcon(R.drawable.ic_menu_search);
    		}
    		
    		item = menu.add(ROOT_GROUP, ACCOUNTS, ROOT_GROUP, context.getString(R.string.accounts));
    		item.setIcon(R.drawable.ic_menu_account_list);
    	}
    }
    
	public void handleMenuOption(MenuItem item, Activity current) {
		Intent intent;
		
    	// Ids other than the four added above are ignored.
    	switch(item.getItemId()) {
    		case HOME:
    			boolean alreadyHome = (current.getClass().equals(HomePro.class) 
		    			|| current.getClass().equals(Home.class));
	    		if(!alreadyHome) {
					// Tier 2 opens HomePro and any other tier, or no configuration, opens Home.
					// CLEAR_TOP returns to a running home instance in the task instead of stacking a new one.
					if(confMan != null && confMan.getTier() == 2)
						intent = new Intent(context, HomePro.class);
					else 
						intent = new Intent(context, Home.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					current.startActivity(intent);
				} else {
					// Already on a home screen: shows the app sharing dialog instead of navigating.
					UtilityBar dummy = new UtilityBar(current);
	    			dummy.setSharingParams("", confMan.getAppName(), "app", "Biography");
	    			dummy.configure(null, null, null);
	    			dummy.createDialog(UtilityBar.DIALOG_CHOOSE_SHARING_TYPE).show();
				}
				break;
    		case GENERAL_SETTINGS:
    			intent = new Intent(context, UserSettings.class);
    			current.startActivity(intent);
    			break;
    		case ACCOUNTS: //user_account
    			intent = new Intent(context, UserAccount.class);
    			// As with home, an account screen already in the task is reused.
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			current.startActivity(intent);
    			break;
			case SEARCH:
				// Starts the activity's search, reachable only when the SEARCH item was added.
				current.onSearchRequested();
	    		break;
	    }
	}

}
