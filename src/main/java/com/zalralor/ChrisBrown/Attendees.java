package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.AttendeesDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class Attendees extends AbstractListActivity{

    public static final String TAG = Attendees.class.getName();

    private AttendeesListAdapter listAdapter;
    private RelativeLayout progress;
    private MediaPlayerLayout mediaPlayer;
    private UtilityBar headerBar;

    private TextView mDialogText;
    private char mPrevLetter = '\u0000';
    private boolean mShowing;

    private String url;
    private LinearLayout bookmarkHolder;
    private ArrayList<DataRow> attendees;
    private EditText searchEdt;
    private String searchString;
    private ArrayList<DataRow> filteredAttendees = new ArrayList<DataRow>();

    private ImageView searchBtn;
    private int counter;
    private Thread counterThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendees);

        title = Utils.getTitle("AttendeesViewController",context);
        url = confMan.getAttendeesUrl();
        mShowing = true;

        headerBar = (UtilityBar) findViewById(R.id.header_bar);
        headerBar.setIsHeaderBar(true);
        headerBar.setHeaderTitle(title);
        headerBar.configure(null, null, null);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

        LinearLayout searchContainer = (LinearLayout) findViewById(R.id.search_container);
        ViewBuilder.viewListColorBackground(searchContainer, 1, hasCustomBgImage());

        TextView searchLabel = (TextView) findViewById(R.id.search_label);
        searchLabel.setTextColor(ThemeManager.getListTextColorBody());
        StringBuffer sb = new StringBuffer(getString(R.string.search));
        sb.append(getString(R.string.input_field_char));

        searchLabel.setText(sb.toString());
        searchEdt = (EditText) findViewById(R.id.search_text);
        searchEdt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                searchString = s.toString().trim().toLowerCase();
                if(searchString.length() == 0 && !Utils.isEmpty(attendees)){
                    handler.post(attendeesReady);
                }else{
                    countDown();
                }
            }
        });

        searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchBtn.setClickable(true);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdt.setText("");
                if (!Utils.isEmpty(attendees)) {
                    handler.post(attendeesReady);
                }
            }
        });

        bookmarkHolder = (LinearLayout) findViewById(R.id.bookmark_holder);
        mDialogText = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_text_view, null);
        mDialogText.setTextColor(ThemeManager.getListTextColorBody());
        mDialogText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        bookmarkHolder.addView(mDialogText, lp);

        listAdapter = new AttendeesListAdapter(this);

        ListView lv = ViewBuilder.listView(getListView(), listAdapter);
        lv.setOnScrollListener(this);

        getAttendees();
    }

    @Override
    protected String getBackgroundImageUrl(){
        return confMan.getMoreBackgroundUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mediaPlayer != null) mediaPlayer.reattach();
    }

    private void getAttendees(){
        progress.setVisibility(View.VISIBLE);
        Cache.getInstance().getFeed(url, context, false, "Attendees", this, 60000L);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            char firstLetter = ((DataRow) listAdapter.getItem(firstVisibleItem)).getValue("last_name").charAt(0);
            firstLetter = Character.toUpperCase(firstLetter);
            if (!mShowing && firstLetter != mPrevLetter) {
                mShowing = true;
                mDialogText.setVisibility(View.VISIBLE);
            }
            mDialogText.setText(((Character) firstLetter).toString());
            handler.removeCallbacks(removeWindowRunnable);
            handler.postDelayed(removeWindowRunnable, 2000);
            mPrevLetter = firstLetter;
        } catch (Exception e) {
        }
    }

    private Runnable removeWindowRunnable = new Runnable() {
        @Override
        public void run() {
            removeWindow();
        }
    };

    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    private Runnable attendeesReady = new Runnable() {
        @Override
        public void run() {
            listAdapter.setItems(attendees);
            progress.setVisibility(View.GONE);
            searchBtn.requestFocus();
            updateTitle();
        }
    };

    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            mShowing = false;
            updateTitle();
        }
    };

    private void searchText() {
        ThreadFactory.newThread(new Runnable() {
            public void run() {
                ArrayList<DataRow> found = new ArrayList<DataRow>();
                if (attendees != null) {
                    for (DataRow item : attendees) {
                        String fName = item.getValue("first_name").toLowerCase();
                        String lName = item.getValue("last_name").toLowerCase();
                        String company = item.getValue("company").toLowerCase();
                        String both = fName + " " + lName;
                        String allTogether = both + " " + company;

                        if ( (allTogether.contains(searchString))) {
                            found.add(item);
                        }
                    }
                }
                filteredAttendees = found;
                handler.post(filteredAttendeesReady);
            }
        }, StringHelper.buildString(TAG , "->", "searchText()")).start();
    }

    // Waits two seconds after the last keystroke before filtering
    private void countDown() {
        progress.setVisibility(View.VISIBLE);
        counter = 0;
        if (counterThread != null && !counterThread.isInterrupted()) {
            counterThread.interrupt();
        }
        counterThread = new Thread(StringHelper.buildString(TAG , "->", "countDown()")) {
            @Override
            public void run() {
                try {
                    while (counter < 2) {
                        sleep(1 * 1000);
                        counter++;
                    }
                    if (counter >= 2) {
                        searchText();
                        interrupt();
                    }
                } catch (InterruptedException ex) {
                }
            }
        };
        counterThread.start();
    }

    private Runnable filteredAttendeesReady = new Runnable() {
        @Override
        public void run() {
            listAdapter.setItems(filteredAttendees);
            progress.setVisibility(View.GONE);
            if(Utils.isEmpty(filteredAttendees))
                Toast.makeText(context,
                        getString(R.string.error_no_search_results),
                        Toast.LENGTH_SHORT).show();

            updateTitle();
            mShowing = false;
        }
    };

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        AttendeesDataModel dataModel = (AttendeesDataModel) data;

        attendees = dataModel.getAttendees();

        handler.post(attendeesReady);
    }

    private void updateTitle(){
        headerBar.setHeaderTitle( StringHelper.appendCount(title, listAdapter.getCount()) );
    }


    private class AttendeesListAdapter extends AbstractListAdapter {

        private ViewHolder holder;

        public AttendeesListAdapter(Attendees activity) {
            super(activity.getApplicationContext());
            views = new SparseArray<View>();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(views.size() > 12) recycle();
            View rowView = views.get(position);
            if (rowView == null) {
                rowView = makeView(parent);
                views.put(position, rowView);

                DataRow row = items.get(position);

                int avatarCnt = 0;
                String val = row.getValue("thumbnail");
                if(!Utils.isEmpty(val)){
                    holder.avatar.setRoundedCorner(7f);
                    holder.avatar.setImageUrl(val);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setOnClickListener(new OnAttendeeClickListener(position));
                    ++avatarCnt;
                }else{
                    holder.avatar.setVisibility(View.GONE);
                }

                val = row.getValue("country");
                if(!Utils.isEmpty(val)){
                    holder.flag.setVisibility(View.VISIBLE);
                    holder.flag.setImageUrl(confMan.getFlagUrl(val));
                    ++avatarCnt;
                }else{
                    holder.flag.setVisibility(View.GONE);
                }

                val = row.getValue("first_name");
                StringBuffer firstName = new StringBuffer();
                StringBuffer lastName = new StringBuffer();
                if(!Utils.isEmpty(val)){
                    firstName.append(val);
                }

                val = row.getValue("last_name");
                if(!Utils.isEmpty(val)){
                    lastName.append(" ").append(val);
                }

                ViewBuilder.titleText(holder.name, firstName.append(lastName).toString());

                val = row.getValue("company");
                if(!Utils.isEmpty(val)){
                    ViewBuilder.infoText(holder.company, val);
                    holder.company.setVisibility(View.VISIBLE);
                }else{
                    holder.company.setVisibility(View.GONE);
                }

                LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.text_wrapper);
                if(avatarCnt == 0){
                    ll.setPadding(0, 0, 10, 0);
                }else{
                    ll.setPadding(12, 0, 10, 0);
                }

                ViewBuilder.listViewRow(rowView, position, Attendees.this.hasCustomBgImage(), holder.arrow);
            }
            return rowView;
        }

        private View makeView(ViewGroup parent) {
            View rowView =  mInflater.inflate(R.layout.attendees_item_row, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.avatar.init(null, null, 50, 50);
            holder.flag = (ThreadedImageView) rowView.findViewById(R.id.flag);
            holder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.flag.init(null, null, 16, 16);
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.company = (TextView) rowView.findViewById(R.id.company);
            holder.arrow = (ImageView) rowView.findViewById(R.id.right_arrow);

            rowView.setTag(holder);
            return rowView;
        }


        // Frees the images of rows scrolled above the screen and drops the cached rows
        private void recycle(){
            int cnt = views.size();
            for(int i=0; i<cnt; i++){
                View view = views.get(views.keyAt(i));
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                if(location[1] < 0){
                    ViewHolder vh = (ViewHolder) view.getTag();
                    vh.avatar.recycle();
                    vh.flag.recycle();
                    vh.avatar = null;
                    vh.flag = null;
                }
            }
            views.clear();
            System.gc();
        }

        public void setItems(ArrayList<DataRow> items) {
            views.clear();
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            showPreview(position);
        }

        private void showPreview(int position){
            String lUrl;
            String twitter;
            DataRow row = items.get(position);
            twitter = row.getValue("twitter");
            lUrl = row.getValue("url");
            if(!Utils.isEmpty(twitter)){
                StringBuffer sb = new StringBuffer("http://www.twitter.com");
                sb.append("/").append(twitter);
                lUrl = sb.toString();
            }
            if (!Utils.isEmpty(lUrl)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(lUrl));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else{
                MoroToast.makeText(context, R.string.no_preview_available, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
            }
        }

        private class OnAttendeeClickListener implements View.OnClickListener{
            private int position;
            public OnAttendeeClickListener(int position){
                this.position = position;
            }
            public void onClick(View v) {
                showPreview(position);
            }
        }

        private class ViewHolder {
            ThreadedImageView avatar;
            TextView name;
            TextView company;
            ThreadedImageView flag;
            ImageView arrow;
        }
    }
}
