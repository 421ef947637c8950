/*
 * Shows location search results as list rows and keeps one search mode, shared by every instance,
 * that records which result source is active. setSource replaces the rows and announces the change
 * once, and getView inflates a fresh row per position and writes the result's text into it. The
 * mode enum supplies the label and click listener for a switch row. Those listeners store the new
 * mode and post it on the default EventBus so subscribers can react to it.
 */
package com.dorsator.mubbl.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.response.LocationResponse;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Object>
{
    public static enum LocationSearchType
    {
        All,
        Google,
        Foursquare;
        
        /**
         * Only All and Google have a label; Foursquare matches no case and gets null.
         */
        public String getSwitchText()
        {
            String s = null;
            switch (this)
            {
                case All:
                {
                    s = "Show address results";
                    break;
                }
                case Google:
                {
                    s = "Show Foursquare results";
                    break;
                }
            }
            return s;
        }
        
        /**
         * Each listener flips to the other mode: a click in All mode stores and posts Google, and
         * a click in Google mode stores and posts All. Foursquare matches no case, so null is
         * returned.
         */
        public android.view.View.OnClickListener getSwitchListener()
        {
            View.OnClickListener listener = null;
            switch (this)
            {
                case All:
                {
                    listener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showGoogleResults();
                        }
                    };
                    break;
                }
                case Google:
                {
                    listener = new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            showAllResults();
                        }
                    };
                    break;
                }
            }
            return listener;
        }
    }

    private Activity mContext;
    private int mLayoutId;
    private SubFilter mFilter;
    /**
     * Static, so a mode set through one adapter or through the enum's listeners is seen by every
     * AddressAdapter.
     */
    private static LocationSearchType sSearchType = LocationSearchType.All;
    
    public AddressAdapter(Activity context, int layoutId)
    {
        super(context, layoutId);
        // Rows are added one at a time in setSource; with automatic notification off, the list is
        // told about the change once after the loop rather than after each add.
        this.setNotifyOnChange(false);
        mContext = context;
        mLayoutId = layoutId;
        mFilter = new SubFilter();
    }
    
    public void setSource(List<LocationResponse> addresses)
    {
        // An empty result list leaves the current rows in place instead of clearing them.
        if (addresses.size() > 0)
        {
            clear();
            try
            {
                for (LocationResponse address : addresses)
                {
                    this.add(address);
                }
                this.notifyDataSetChanged();
                // ArrayAdapter.notifyDataSetChanged turns automatic notification back on, so it is
                // switched off again for the next refill.
                this.setNotifyOnChange(false);
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
        }
    }
    
    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = mContext.getLayoutInflater();
        // convertView is never reused; every call inflates a new row, with no parent, from the
        // layout given to the constructor.
        View row = inflater.inflate(mLayoutId, null);
        try
        {
            // Items are stored as Object, so the cast and the text lookup sit inside the try; a
            // failure is only logged and the row is returned without text.
            LocationResponse address = (LocationResponse) getItem(pos);
            TextView label = (TextView) row.findViewById(R.id.address);
            label.setText(address.toString());
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        return row;
    }
    
    private View getSwitchTypeView()
    {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View row = inflater.inflate(mLayoutId, null);
        try
        {
            TextView label = (TextView) row.findViewById(R.id.address);
            label.setText(sSearchType.getSwitchText());
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        return row;
    }
    
    @Override
    public Filter getFilter()
    {
        return mFilter;
    }
    
    class SubFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            return null;
        }
        
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
        }
    }

    public static LocationSearchType getSearchType()
    {
        return sSearchType;
    }

    public static void setSearchType(LocationSearchType searchType)
    {
        AddressAdapter.sSearchType = searchType;
    }
    
    protected static void showAllResults()
    {
        sSearchType = LocationSearchType.All;
        EventBus.getDefault().post(sSearchType);
    }
    
    protected static void showGoogleResults()
    {
        sSearchType = LocationSearchType.Google;
        EventBus.getDefault().post(sSearchType);
    }
    
    /**
     * Unlike the two show methods, toggling only changes the stored mode and posts nothing on the
     * bus.
     */
    public static void toggleSearchType()
    {
        if (sSearchType == LocationSearchType.All)
        {
            sSearchType = LocationSearchType.Google;
        }
        else if(sSearchType == LocationSearchType.Google)
        {
            sSearchType = LocationSearchType.All;
        }
    }
}
