/*
 * Shows a fixed, numbered list of five help lines for the QR scanner screen, under a header bar
 * titled with the help string. onCreate sets up the window and header, binds a QRHelpListAdapter
 * to the list view, then fills it from buildHelpItems. The adapter adds the line numbers from each
 * row's position.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class QRHelp extends AbstractListActivity {

	public static final String TAG = QRHelp.class.getName();
	
	private UtilityBar headerBar;
	
	private QRHelpListAdapter listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_utility_bar);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		// The rows are built in memory below, so the loading spinner and the utility bar are
		// hidden at once.
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		
		findViewById(R.id.utility_bar).setVisibility(View.GONE);
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.help));
		headerBar.configure(null, null, null);
		
		listAdapter = new QRHelpListAdapter(context);
		// Set before the items arrive so every row gets the background style that matches a custom
		// window image.
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter);
		
		listAdapter.setItems( buildHelpItems() );
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	
	/**
	 * Each row carries only the KEY_HELP_TEXT key, which the adapter reads. The order of the adds
	 * here fixes the numbers 1 to 5 shown beside the lines.
	 */
	private ArrayList<DataRow> buildHelpItems() {
		ArrayList<DataRow> helpItems = new ArrayList<DataRow>();
		
		DataRow helpLine1 = new DataRow();
		helpLine1.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpLine1.values = new String[] {getString(R.string.qr_help_line1)};
		helpItems.add(helpLine1);
		
		DataRow helpLine2 = new DataRow();
		helpLine2.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpLine2.values = new String[] {getString(R.string.qr_help_line2)};
		helpItems.add(helpLine2);
		
		DataRow helpLine3 = new DataRow();
		helpLine3.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpLine3.values = new String[] {getString(R.string.qr_help_line3)};
		helpItems.add(helpLine3);
		
		DataRow helpLine4 = new DataRow();
		helpLine4.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpLine4.values = new String[] {getString(R.string.qr_help_line4)};
		helpItems.add(helpLine4);
		
		DataRow helpLine5 = new DataRow();
		helpLine5.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpLine5.values = new String[] {getString(R.string.qr_help_line5)};
		helpItems.add(helpLine5);
		
		return helpItems;
	}

}
