/*
 * Hands content to other apps and to a share server. email opens an ACTION_SEND chooser with a
 * subject, a body and an optional file attachment, and builds the body with makeBody when none is
 * given. shareTwitter, shareWeibo, shareFacebook and shareRenren each post item fields plus
 * credentials read from preferences to URLs from ConfigurationManager; all but shareWeibo switch
 * to a multipart picture upload when a file path is given. createCalendarEvent and
 * createContactEvent fill calendar and contact intents from DataRow values. The Context passed to
 * the constructor is kept for strings, toasts and preferences.
 */
package com.zalralor.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalralor.ChrisBrown.R;
import com.zalralor.models.DataRow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SharingHelper {
	/**
	 * The SHARE_TYPE values mix real MIME types with plain labels; email uses a value as the
	 * intent type only if it contains a slash.
	 */
	public static final String TAG           = SharingHelper.class.getName(),
							   SHARE_TYPE_LIKE      = "like",
							   SHARE_TYPE_DEFAULT   = "text/html",
							   SHARE_TYPE_PNG       = "image/png",
							   SHARE_TYPE_JPEG      = "image/jpeg",
							   SHARE_TYPE_APP       = "app";

	
	public static final int    SHARING_OPTION_SAVE  = 0,
			                   SHARING_OPTION_SHARE = 1;

	private ConfigurationManager confMan;
	private Context context;

	/**
	 * Keeps the context for later string, toast and preference lookups and fetches the
	 * configuration once for all share calls.
	 */
	public SharingHelper(Context p_context) {
		this.context = p_context;		
		confMan = ConfigurationManager.getConfig(p_context);
	}
	
	
	/**
	 * When justFound is null it becomes the app name and is used only in the chooser title, which
	 * is fromThe, a space and justFound. The section picks a localized link word; an unknown or
	 * empty section leaves it empty.
	 */
	public void email(CharSequence fromThe, CharSequence justFound, String type, String section, String filePath, String body) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		// Sharing types such as "like" or "app" are no MIME types.
		i.setType(type != null && type.contains("/") ? type : SHARE_TYPE_DEFAULT);
		String lsection = "";
		String linkType = "";
		if(justFound == null)
			justFound = confMan.getAppName();
		if (!Utils.isEmpty(section))
			lsection = section;
		if ("Music".equals(lsection))
			linkType = context.getString(R.string.track);
		else if ("News".equals(lsection))
			linkType = context.getString(R.string.news);
		else if ("Photos".equals(lsection))
			linkType = context.getString(R.string.photo);
		else if ("Discography".equals(lsection))
			linkType = context.getString(R.string.discography);
		else if ("TipCalculator".equals(lsection))
			linkType = context.getString(R.string.receipt);
		
		// A caller-supplied body is used as is; only an empty or null one is built from the link
		// word, fromThe and the section.
		if(TextUtils.isEmpty(body))
			body = makeBody(linkType, fromThe, lsection);
		
		String subject = String.format(context.getString(R.string.share_subject), fromThe);
		
		i.putExtra(Intent.EXTRA_TEXT, body);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (filePath != null) {
			filePath = "file://" + filePath;
			Uri uriToImage = Uri.parse(filePath);
			i.putExtra(Intent.EXTRA_STREAM, uriToImage);
		}
		// Both catch blocks log and show the same toast, so a missing share app and any other
		// failure, such as a null fromThe, look alike to the user.
		try {
			context.startActivity(Intent.createChooser(i, StringHelper.buildString(fromThe.toString(), " ", justFound.toString())));
		} catch  (ActivityNotFoundException e) {
			Logger.loge(TAG, e.getMessage());
			Toast.makeText(context, context.getString(R.string.error_could_not_share), Toast.LENGTH_SHORT).show();
		} catch (Exception e2) {
			Logger.loge(TAG, e2.getMessage());
			Toast.makeText(context, context.getString(R.string.error_could_not_share), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * The form always carries post_type, share_type, app_title and the stored username and
	 * password, and carries item_title and item_guid only when they are non-null. With no file it
	 * returns the server's reply; with a file it uploads to the picture URL and returns "true"
	 * whatever the upload did.
	 */
	public String shareTwitter (String shareType, CharSequence itemTitle, String itemGuid, String filePath) {
		PreferenceManager prefMan = new PreferenceManager(context);
		HttpClient httpClient = HttpClient.getInstance(context);
		String result = "";
		
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("post_type", "twitter"));
		data.add(new BasicNameValuePair("share_type", shareType));
		data.add(new BasicNameValuePair("app_title", confMan.getAppName()));
		if (itemTitle != null) {
			data.add(new BasicNameValuePair("item_title", itemTitle.toString()));
		}
		data.add(new BasicNameValuePair("twitterusername", prefMan.getStringPreference("twitter_username")));
		data.add(new BasicNameValuePair("twitterpassword", prefMan.getStringPreference("twitter_pass")));
		if (itemGuid != null) {
			data.add(new BasicNameValuePair("item_guid", itemGuid));
		}
		
		if (Utils.isEmpty(filePath)) {
			String url = confMan.getShareUrl();
			result = httpClient.postRequest(url, data);
		} else {
			String url = confMan.getSharePictureUrl();
			MultipartPostRequest mpr = new MultipartPostRequest(url, data, filePath, "image");
			mpr.uploadPicture();
			result = "true";
		}
		return result;
	}
	
	
	/**
	 * Unlike the other share methods, this one always posts the form to the plain share URL and
	 * returns the server's reply, using the stored Weibo token as the credential.
	 */
	public String shareWeibo (String shareType, CharSequence itemTitle, String itemGuid, String filePath) {
		PreferenceManager prefMan = new PreferenceManager(context);
		HttpClient httpClient = HttpClient.getInstance(context);
		String url = confMan.getShareUrl();
		
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("post_type", "weibo"));
		data.add(new BasicNameValuePair("share_type", shareType));
		data.add(new BasicNameValuePair("app_title", confMan.getAppName()));
		if (itemTitle != null) {
			data.add(new BasicNameValuePair("item_title", itemTitle.toString()));
		}
		data.add(new BasicNameValuePair("token", prefMan.getStringPreference("weibo_token")));
		if (itemGuid != null) {
			data.add(new BasicNameValuePair("item_guid", itemGuid));
		}
		
		return httpClient.postRequest(url, data);
	}
	
	
	/**
	 * Sends the stored fbuid and fbsession values as credentials and follows the same split as
	 * shareTwitter: with no file it returns the server's reply, with a file it uploads and returns
	 * "true".
	 */
	public String shareFacebook (String shareType, CharSequence body, CharSequence itemTitle, String itemGuid, String filePath) {
		PreferenceManager prefMan = new PreferenceManager(context);
		HttpClient httpClient = HttpClient.getInstance(context);
		String result = "";
		
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("post_type", "facebook"));
		data.add(new BasicNameValuePair("share_type", shareType));
		data.add(new BasicNameValuePair("app_title", confMan.getAppName()));
		if (itemTitle != null) {
			data.add(new BasicNameValuePair("item_title", itemTitle.toString()));
		}
		data.add(new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")));
		data.add(new BasicNameValuePair("fbsession", prefMan.getStringPreference("fbsession")));
		if (itemGuid != null) {
			data.add(new BasicNameValuePair("item_guid", itemGuid));
		}
		
		if (Utils.isEmpty(filePath)) {
			String url = confMan.getShareUrl();
			result = httpClient.postRequest(url, data);
		} else {
			String url = confMan.getSharePictureUrl();
			MultipartPostRequest mpr = new MultipartPostRequest(url, data, filePath, "image");
			mpr.uploadPicture();
			result = "true";
		}
		return result;
	}
	
	
	/**
	 * Same flow as shareFacebook, with the stored Renren token as the credential.
	 */
	public String shareRenren (String shareType, CharSequence body, CharSequence itemTitle, String itemGuid, String filePath) {
		PreferenceManager prefMan = new PreferenceManager(context);
		HttpClient httpClient = HttpClient.getInstance(context);
		String result = "";
		
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("post_type", "renren"));
		data.add(new BasicNameValuePair("share_type", shareType));
		data.add(new BasicNameValuePair("app_title", confMan.getAppName()));
		if (itemTitle != null) {
			data.add(new BasicNameValuePair("item_title", itemTitle.toString()));
		}
		data.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
		if (itemGuid != null) {
			data.add(new BasicNameValuePair("item_guid", itemGuid));
		}

		if (Utils.isEmpty(filePath)) {
			String url = confMan.getShareUrl();
			result = httpClient.postRequest(url, data);
		} else {
			String url = confMan.getSharePictureUrl();
			MultipartPostRequest mpr = new MultipartPostRequest(url, data, filePath, "image");
			mpr.uploadPicture();
			result = "true";
		}
		return result;
	}
	
	
	/**
	 * Fills a calendar edit intent from the row's venue, body and address values. The intent is
	 * started only when the timestamp parses; otherwise a toast is shown and nothing opens.
	 */
	public void createCalendarEvent(DataRow calendarItem, Context content) {
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		// FLAG_ACTIVITY_NEW_TASK lets the intent start even when content is not an Activity.
		calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		calIntent.setType("vnd.android.cursor.item/event");
		
		calIntent.putExtra("title", calendarItem.getValue("venue"));
		
		String body = calendarItem.getValue("body");
		if(!Utils.isEmpty(body))
			body = body.replaceAll("\\<[^>]*>","");
		calIntent.putExtra("description", body);
		
		String location = calendarItem.getValue("address");		
		calIntent.putExtra("eventLocation", location);
		
		long calTimeStart = System.currentTimeMillis();

		// Parses in the default time zone, so "2020-01-01 20:00:00" means 8 pm local time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
        try {
            date = formatter.parse(calendarItem.getValue("timestamp"));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The subtraction and addition cancel out, so the start is just the parsed time in
            // milliseconds.
            calTimeStart = (cal.getTimeInMillis() - calTimeStart) + calTimeStart;
            long hour = 1000*60*60L;
            // Every event is given a fixed length of two hours, which is 7,200,000 ms after the
            // start.
            long calTimeEnd = calTimeStart + (hour*2);
    		calIntent.putExtra("beginTime", calTimeStart);
    		calIntent.putExtra("endTime", calTimeEnd);
        } catch (ParseException e) {
        	Logger.loge(TAG, e.getMessage());
        	Toast.makeText(context, context.getString(R.string.error_calendar_event), Toast.LENGTH_SHORT).show();
            return;     
        }
		content.startActivity(calIntent);
	}
	
	
	/**
	 * Opens the contacts insert-or-edit screen prefilled with the row's phone and name; the
	 * new-task flag allows a non-Activity context.
	 */
	public void createContactEvent(DataRow contactItem, Context content) {
		Intent contactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contactIntent.setType("vnd.android.cursor.item/person");
		contactIntent.putExtra("phone", contactItem.getValue("phone"));
		contactIntent.putExtra("name", contactItem.getValue("name"));
		content.startActivity(contactIntent);
	}
	
	
	/**
	 * This is where the email body is put together.
	 */
	private String makeBody(CharSequence justFound, CharSequence fromThe, String lsection) {
		String body = "";
		String download = confMan.getRoadieLink();
		// TipCalculator shares get an empty body. Otherwise the format is filled with the link
		// word, fromThe twice and the download link. Each pair of spaces then becomes one space,
		// so a gap left by an empty link word shrinks.
		if (!"TipCalculator".equals(lsection)) {
			body = String.format( context.getString(R.string.share_body), justFound, fromThe, fromThe, download).replaceAll("  ", " ");
		}		
		return body;
	}
}
