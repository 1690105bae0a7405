/*
 * Computes a check's tip, total and per-person split, and keeps an HTML receipt ready for email
 * sharing. Every input change calls calculate: typing the amount, choosing a tip percentage or
 * split count, or tapping a row's x. calculate reads all three inputs, updates the tip and total,
 * rebuilds one row per share, and then rebuilds the email body from those rows. The tip listener
 * must store a numeric string in tipPercVal before calculate can succeed. The background is a
 * configured image loaded through ImageCache, or the theme background when no image is configured.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.ImageCache;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.CurrencyTextView;
import com.zalralor.views.UtilityBar;

import java.text.NumberFormat;

public class TipCalculator extends AbstractActivity implements OnUserActionSharing {

	@SuppressWarnings("hiding")
	public static final String TAG = TipCalculator.class.getName();
	private NumberFormat currFormat;
	private Float checkAmount;
	/**
	 * Number of shares: the split spinner position plus one.
	 */
	private Integer splitWays;
	/**
	 * Numeric text of the chosen tip percentage, set by TipPercentageSelectedListener; it is null
	 * until the first selection.
	 */
	private String tipPercVal;
	private ImageView background;
	private Float tipPercentage;
	private CurrencyTextView checkAmountEdit;
	private TextView tipAmountEdit;
	private Spinner splitAmount, tipPercSpn;
	private TextView tipLabel, splitLabel, checkLabel, totalLabel;
	private TextView information;
	private TableLayout checkTable, itemTable, splitTable;
	private TextView totalAmount;
	private UtilityBar headerBar, utilityBar;
	private LinearLayout receiptBody;
	private String name;
	
	/**
	 * HTML receipt, rebuilt at the end of each successful calculate and handed to the utility bar.
	 */
	private String receiptEmailBody;
	/**
	 * Holds the last formatted row amount after each calculate.
	 */
	private String itemAmtStr;
	private Context context;
	/**
	 * Created with the activity, so posted runnables run on the thread that created it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tip_calculator);
		// The rows built in calculate also use this application context.
		context = getApplicationContext();

		currFormat = NumberFormat.getCurrencyInstance();
		name = confMan.getBandName();

		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(Utils.getTitle("TipCalcViewController", context));
		headerBar.configure(null, null, null);

		background = (ImageView) findViewById(R.id.background_image);
		getBackground();

		information = (TextView) findViewById(R.id.information);
		information.setText(name);

		checkTable = (TableLayout) findViewById(R.id.check_table);
		checkTable.setBackgroundDrawable(ThemeManager.getTransparentDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 7f, confMan.getListColorEven(), 0, 175));
		checkLabel = (TextView) findViewById(R.id.check_label);
		checkLabel.setTextColor(ThemeManager.getListTextColorTitle());

		checkAmountEdit = (CurrencyTextView) findViewById(R.id.check_amount);
		checkAmountEdit.setBackgroundColor(Color.TRANSPARENT);
		checkAmountEdit.setTextColor(ThemeManager.getListTextColorTitle());
		checkAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		checkAmountEdit.addTextChangedListener(new TextWatcherAdapter() {
			
			@Override
			public void afterTextChanged(Editable s) {
				calculate();
			}
		});

		tipLabel = (TextView) findViewById(R.id.tip_label);
		tipLabel.setTextColor(ThemeManager.getListTextColorTitle());
		tipPercSpn = (Spinner) findViewById(R.id.tip_percentage);
		tipPercSpn.setBackgroundColor(Color.TRANSPARENT);
		// The spinner shows padded labels, but the listener reads the same tip_percentage array by
		// position.
		tipPercSpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.tip_percentage, R.layout.spinner_item, 2));
		tipPercSpn.setOnItemSelectedListener(new TipPercentageSelectedListener());
		tipPercSpn.setPrompt(getString(R.string.tip_percentage));

		tipAmountEdit = (TextView) findViewById(R.id.tip_amount);
		tipAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		splitTable = (TableLayout) findViewById(R.id.split_table);
		splitTable.setBackgroundDrawable(ThemeManager.getTransparentDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 7f, confMan.getListColorEven(), 0, 175));
		splitLabel = (TextView) findViewById(R.id.split_label);
		splitLabel.setTextColor(ThemeManager.getListTextColorTitle());
		splitAmount = (Spinner) findViewById(R.id.split_amount);
		splitAmount.setBackgroundColor(Color.TRANSPARENT);
		// Position 0 of calc_split means one share, because calculate adds one to the position.
		splitAmount.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.calc_split, R.layout.spinner_item, 2));
		splitAmount.setOnItemSelectedListener(new SplitSelectedListener());
		splitAmount.setPrompt("Ways");

		itemTable = (TableLayout) findViewById(R.id.item_table);

		totalLabel = (TextView) findViewById(R.id.total_label);
		totalLabel.setTextColor(Color.BLACK);
		totalAmount = (TextView) findViewById(R.id.total_amount);
		totalAmount.setGravity(Gravity.CENTER);
		totalAmount.setTextColor(Color.parseColor("#FFCC1100"));

		receiptBody = (LinearLayout) findViewById(R.id.receipt_body);
		receiptBody.setBackgroundResource(R.drawable.receipt_body);
		
		// Until a tip is selected, tipPercVal is null, so this first pass ends in calculate's
		// catch block. Later listener calls fill in the figures.
		calculate();
		
		try {
			utilityBar = (UtilityBar) findViewById(R.id.utility_bar);
			utilityBar.setSharingButton(true);
			utilityBar.setSaveOption(false);
			utilityBar.setCommentButton(false);
			utilityBar.setFavoriteButton(false);
			utilityBar.setEmailOnlyOption(true);
			utilityBar.setSharingParams(name, name, "text/html", "TipCalculator");
			utilityBar.setController("TipCalcViewController");
			utilityBar.setSharingListener(this);
			utilityBar.configure(confMan.getCommentType("tip calculator"), "0", "0");
		} catch (Exception e) {
			;
		}
	}

	private void getBackground() {
		String bgUrl = confMan.getTipcalcBackgroundUrl();
		ImageCache cache = ImageCache.getInstance();
		// There are three cases. With no URL, the theme background goes on the container and the
		// scroller. A cached image is drawn through a posted runnable. Otherwise, put receives
		// drawBackground together with the download request.
		if (!Utils.isEmpty(bgUrl)) {
			if (cache.exists(bgUrl, context)) {
				handler.post(drawBackground);
			} else {
				ImageCache.getInstance().put(bgUrl, context, true, drawBackground);
			}
		} else {
			RelativeLayout content = (RelativeLayout) findViewById(R.id.window_container);
			content.setBackgroundDrawable(ThemeManager.getWindowBackground());
			ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);
			scrollView.setBackgroundDrawable(ThemeManager.getWindowBackground());
		}
	}
	

	private Runnable drawBackground = new Runnable() {
		public void run() {
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			background.setImageBitmap(ImageCache.getInstance().getImage(confMan.getTipcalcBackgroundUrl(), context));
			background.setVisibility(View.VISIBLE);
			ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);
			// The scroller takes a list-colour drawable here instead of the window background used
			// when no image is configured.
			scrollView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 130, false));
		}
	};

	/**
	 * A parse failure in the first lines, such as a null tipPercVal, aborts the pass before any
	 * view changes.
	 */
	protected void calculate() {
		try {
			splitWays = splitAmount.getSelectedItemPosition() + 1;
			// The value from getAmount is turned into text and reparsed as a float.
			checkAmount = Float.parseFloat(String.valueOf(checkAmountEdit.getAmount()));
			tipPercentage = Float.parseFloat(tipPercVal);

			// Example: a 50.00 check at 15 gives a 7.50 tip and a 57.50 total.
			Float TipAmount = (checkAmount * tipPercentage / 100);
			String tipStr = currFormat.format(TipAmount);
			tipAmountEdit.setText(tipStr);

			Float total = checkAmount + TipAmount;
			String totStr = currFormat.format(total);
			totalAmount.setText(totStr);

			// Floors each share to whole cents: a 10.00 total over 3 gives floor(1000 / 3) / 100 =
			// 3.33, and the remainder below is round((10.00 - 9.99) * 100) = 1.
			Double itemAmount = Math.floor(total * 100 / splitWays) / 100;
			// Cents left over after an even split; the first rows each get one extra cent
			long remainder = Math.round((total - (itemAmount * splitWays)) * 100);

			// Old rows are dropped first, so rows never accumulate across passes.
			itemTable.removeAllViews();

			for (int i = 1; i <= splitWays; i++) {
				try {
					TableRow itemRow = new TableRow(context);
					itemRow.setMinimumHeight(45);
					itemRow.setGravity(Gravity.CENTER_VERTICAL);
					itemRow.setPadding(5, 5, 5, 5);
					itemRow.setMinimumHeight(40);

					TextView itemLabel = new TextView(context);
					itemLabel.setTextColor(Color.BLACK);
					itemLabel.setText(Integer.toString(i));
					itemLabel.setPadding(0, 0, 10, 0);
					itemRow.addView(itemLabel);

					TextView itemDelete = new TextView(context);
					itemDelete.setTextColor(Color.WHITE);
					itemDelete.setPadding(8, 1, 8, 3);
					itemDelete.setGravity(Gravity.LEFT);
					itemDelete.setBackgroundColor(Color.BLACK);
					itemDelete.setText("x");
					// The x on any row removes one share without going below the first spinner
					// position (one share), then recalculates.
					itemDelete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int currPos = splitAmount.getSelectedItemPosition();
							if (currPos > 0) {
								currPos--;
							}
							splitAmount.setSelection(currPos);
							calculate();
						}
					});
					itemRow.addView(itemDelete);

					TextView itemValue = new TextView(context);
					itemValue.setTextColor(Color.BLACK);
					itemValue.setGravity(Gravity.RIGHT);
					itemValue.setPadding(0, 0, 20, 0);
					double rowAmount = itemAmount;
					// With 10.00 over 3, remainder is 1, so row 1 shows 3.34 and rows 2 and 3 show
					// 3.33.
					if (remainder > 0) {
						if (i <= remainder) {
							rowAmount = itemAmount + 0.01;
						}
					}
					itemAmtStr = currFormat.format(rowAmount);
					itemValue.setText((itemAmtStr));
					itemRow.addView(itemValue);
					itemTable.addView(itemRow);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Must follow the row loop, because setEmailBody reads the amounts back out of the
			// table rows.
			setEmailBody();
			utilityBar.setEmailMessage(getEmailBody());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemShared(String deviceId, String guid, String parentId, String commentType, String serverResponse) {
		// Posted so the toast is shown through the activity's handler rather than directly inside
		// the sharing callback.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, getString(R.string.receipt_shared), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private String getEmailBody() {
		return receiptEmailBody;
	}

	/**
	 * Builds the receipt HTML with four %s slots. At the end these are filled, in order, with the
	 * band name, check amount, tip text and total text. The split count and row amounts are
	 * concatenated in directly.
	 */
	private void setEmailBody() {
		StringBuffer body = new StringBuffer();
		body.append("<html>");
		body.append("<body>");
		body.append("<p>Check Details from:</p>");
		body.append("<p align='center'><strong>%s</strong></p>");
		body.append("<hr /><table border=0>");
		body.append("<tr><td>Check Amount:</td><td>%s</td></tr>");
		body.append("<tr><td>Tip Amount:</td><td>%s</td></tr>");
		body.append("<tr><td colspan='2'>Check split (" + splitWays + ")</td></tr>");
		// One row per split, as the receipt shows it
		for (int i = 1; i <= itemTable.getChildCount(); i++) {
			// Child 2 of each row is the amount view, after the number label and the x.
			body.append("<tr><td>Split " + i + " - </td><td>" + ((TextView) ((TableRow) itemTable.getChildAt(i - 1)).getChildAt(2)).getText() + "</td></tr>");
		}
		body.append("<tr><td colspan='2'><hr /></td></tr>");
		body.append("<tr><td><strong>TOTAL:</strong></td><td><strong>%s</strong></td></tr>");
		body.append("</table>");
		body.append("</body>");
		body.append("</html>");
		receiptEmailBody = body.toString();
		// checkAmount is formatted again here, while the tip and total are taken from the
		// displayed text.
		receiptEmailBody = String.format(receiptEmailBody, name, currFormat.format(checkAmount), tipAmountEdit.getText().toString(), totalAmount.getText()
			.toString());
	}

	private class TipPercentageSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The label is read from the raw array by spinner position.
			tipPercVal = getResources().getStringArray(R.array.tip_percentage)[position];
			NumberFormat nf = NumberFormat.getInstance();
			try {
				// Integer-only parsing keeps the leading whole number, so a label such as 15%
				// becomes 15. If parsing fails, the raw label stays and calculate's float parse
				// may then fail.
				nf.setParseIntegerOnly(true);
				Number tipPerc = nf.parse(tipPercVal);
				tipPercVal = tipPerc.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			calculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class SplitSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only recalculates; calculate reads the new position from the spinner itself.
			calculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
