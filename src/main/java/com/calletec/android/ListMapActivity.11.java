package com.calletec.android;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListMapActivity extends FragmentActivity implements
        View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection,
        OnMapReadyCallback {

    ImprintSearchListAdapter islAdapter;

    LinearLayout mRefineContainerLayout;
    ImageView mRefinesearchbutton;

    ArrayList<Imprint> mImprintList; // a result set of imprint contents

    private int mRefineOptionIndex = 0;


    /**
     * Runs modifyRateImprintList on a background thread, starting from the index passed in. The
     * list adapter is refreshed on the UI thread afterward, so changes to mImprintList show up
     * only after onPostExecute.
     */
    private class mModifyRateReviewTask extends AsyncTask<Integer, Void, Void> {

        int startIndex =  0;

        @Override
        protected Void doInBackground(Integer... id) {

            // Only the first argument is used, so execute must be given at least one Integer or
            // this line throws.
            startIndex = id[0];
            MyGlobalApp.modifyRateImprintList(mImprintList, startIndex);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            islAdapter.notifyDataSetChanged();
        }
    }

    class RefineGridAdapter extends BaseAdapter {

        private final List<String> mItems;
        private final int mColumnNumbers;
        private final LayoutInflater mInflater;

        public RefineGridAdapter(List<String> items, int columnNumbers) {
            super();
            mItems = items;
            mColumnNumbers = columnNumbers;
            mInflater = (LayoutInflater) ListMapActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null item list counts as empty. getView still reads mItems.size(), so it relies on
            // getCount returning 0 to avoid being called in that case.
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned, not the string at that position. Callers read the
            // label through mItems.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int gridItemPosition, View gridItemView,
                            ViewGroup parent) {

            final IP_Classes.RefineGridHolder holder;

            if (gridItemView == null) {
                // The view is inflated with no parent, so layout params from the item XML root are
                // not applied by the parent grid.
                gridItemView = mInflater.inflate(R.layout.grid_refine_item, null);

                holder = new IP_Classes.RefineGridHolder();
                holder.gridItemLabel = (TextView) gridItemView
                        .findViewById(R.id.iGridItemLabel);

                // The holder is stored under R.id.tag_refine instead of the plain tag, so a
                // recycled view can only be read back through that same key.
                gridItemView.setTag(R.id.tag_refine, holder);
            } else {
                holder = (IP_Classes.RefineGridHolder) gridItemView.getTag(R.id.tag_refine);
            }

            // Out-of-range positions come back as the inflated or recycled view with its label and
            // click listener left unchanged.
            if (gridItemPosition >= 0 && gridItemPosition < mItems.size()) {

                holder.gridItemLabel.setTypeface(MyGlobalApp.mOpenSanstf);
                holder.gridItemLabel.setText(mItems.get(gridItemPosition));

                holder.gridItemLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(mRefineOptionIndex == 0) { // location

                            // URLEncoder.encode throws on an unsupported charset name. When that
                            // happens it is printed here and no location search is started.
                            try {

                                String Keyword = mItems.get(gridItemPosition);

                                // The branches are tried in order, so a publisher ID match wins
                                // over the country test. Country names and codes are compared
                                // without regard to case, and a null mCountryIncluded falls
                                // through to the default of 1.
                                int mapZoom = 5; // zoom value sent with the location search; 1 sends none
                                if ((MyGlobalApp.PUB_ID == 1001 && MyGlobalApp.APP_ID == 2)) {
                                    mapZoom = 2;
                                } else if (MyGlobalApp.PUB_ID == 68) {
                                    mapZoom = -68;
                                } else if (MyGlobalApp.PUB_ID == 1003) {
                                    mapZoom = -1003;
                                } else if (MyGlobalApp.PUB_ID == 1007) {
                                    mapZoom = -1007;
                                } else if (MyGlobalApp.PUB_ID == 1010) {
                                    mapZoom = -1010;
                                } else if (MyGlobalApp.PUB_ID == 1041) {
                                    mapZoom = -1041;
                                } else if (MyGlobalApp.PUB_ID == 22) {
                                    // keeps the default zoom
                                } else if (MyGlobalApp.mCountryIncluded != null && (MyGlobalApp.mCountryIncluded.equalsIgnoreCase("canada")
                                        || MyGlobalApp.mCountryIncluded.equalsIgnoreCase("CA"))) {
                                    mapZoom = 2;
                                } else if (MyGlobalApp.mCountryIncluded != null && MyGlobalApp.mCountryIncluded.equalsIgnoreCase("AU")) {
                                    mapZoom = 4;
                                } else if (MyGlobalApp.mCountryIncluded != null && (MyGlobalApp.mCountryIncluded.equalsIgnoreCase("chile")
                                        || MyGlobalApp.mCountryIncluded.equalsIgnoreCase("CL"))) {
                                    mapZoom = 5;
                                } else {
                                    // USA
                                    mapZoom = 1;
                                }
                                // Only a zoom of 1 leaves the parameter out; any other value,
                                // negative ones included, is sent as "&z=<value>". With PUB_ID 68
                                // that gives "&z=-68", and with the Canada default it gives
                                // "&z=2".
                                String xZoom = mapZoom == 1 ? "" : String.format(Locale.getDefault(), "&z=%d", mapZoom);


                                // The keyword goes into the URL encoded with ENCODING_CHARSET.
                                // URLEncoder turns spaces into '+', and these are rewritten as
                                // "%20", so "New York" is sent as "New%20York".
                                new mLocationSearchTask()
                                        .execute(Keyword, String.format(Locale.getDefault(), "%s/callback?gp=%s&f=W%s%s&s=-20",
                                                MyGlobalApp.SearchServerURL,
                                                MyGlobalApp.DomainDeviceID,
                                                URLEncoder.encode(Keyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                                xZoom));

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }


                        } else { // keyword

                            // In keyword mode the chosen item becomes the stored search keyword.
                            // The refine panel is then closed and its arrow reset before the
                            // search is run again.
                            MyGlobalApp.mSearchKeyword = mItems.get(gridItemPosition);
                            MyGlobalApp.saveSearchKeyword();
                            mRefineContainerLayout.setVisibility(View.GONE);
                            mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
                            searchImprintResult();

                        }
                    }
                });
            }
            return gridItemView ;
        }
    }

    class ImprintSearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final ArrayList<Imprint> mItems;
        private final LayoutInflater mInflater;

        private boolean isImageLogoBefore ;

        public ImprintSearchListAdapter(ArrayList<Imprint> items, boolean withImage) {
            super();
            mItems = items;
            mInflater = (LayoutInflater) ListMapActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            isImageLogoBefore = withImage;
        }

        @Override
        public int getCount() {
            // A null result set shows as an empty list.
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int positon,
                                long id) {
        }

    }


}
