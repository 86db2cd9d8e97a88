/*
 * One ArrayAdapter serves five list screens. Each constructor fixes a mode and keeps its host, and
 * getCount, getItem and getView switch on that mode to decide which list to read and how to draw a
 * row. Mode 0 shows BodyInfo items for a FavoritesFragment, mode 1 shows strings for a body
 * subcategory activity, mode 2 shows Sighting items for a SightingsFragment, and modes 3 and 4
 * show Location names for city and country selection. Rows follow the view holder pattern: a new
 * row is inflated with its holder set as its tag, and a recycled row has its holder read back from
 * that tag.
 */
package app.search;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sightings.detail.DetailClickListener;

import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.database.Location;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.view.search.SearchBodySubCategoryFragmentActivity;
import com.t11.skyview.view.search.SightingsFragment;
import com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class MultiListAdapter
    extends ArrayAdapter {

    public final LayoutInflater inflater;
    public final Object host;
    /**
     * Reassigned on every getView call to the current row's holder. Its value matters only within
     * that call, and its type depends on mode.
     */
    public Object holder;
    /**
     * Either the caller's list itself (modes 1 and 3) or a copy made in the constructor (modes 0,
     * 2 and 4).
     */
    public List items;
    /**
     * Fixed by the constructor, from 0 to 4. It also decides which types getView casts to, and
     * mode 2 alone casts host to SightingsFragment.
     */
    public final int mode;
    
    public MultiListAdapter(SearchBodySubCategoryFragmentActivity activity, Context ctx, ArrayList data) {
        // The adapter and items share the caller's list, so changes made through the adapter also
        // show up in getView.
        super(ctx, 0, data);
        mode = 1;
        host = activity;
        items = data;
        inflater = activity.getLayoutInflater();
    }
    
    public MultiListAdapter(FavoritesFragment fragment, Context ctx, ArrayList data) {

        super(ctx, 0, data);
        this.mode = 0;
        this.host = fragment;
        this.items = null;

        // A shallow copy, so later changes to the caller's list don't alter this adapter's count
        // or rows; the BodyInfo objects themselves are shared.
        this.items = new ArrayList(data); 
        this.inflater = fragment.getActivity().getLayoutInflater();
    }
    
    public MultiListAdapter(LocationManualSelectionCityFragmentActivity container, Context ctx, ArrayList citySearchResults) {
        super(ctx, 0, citySearchResults);
        mode = 3;
        host = container;
        items = citySearchResults;
        inflater = container.getLayoutInflater();
    }
    
    public MultiListAdapter(LocationManualSelectionCountryFragmentActivity activity, Context ctx, ArrayList data) {
        super(ctx, 0, data);
        this.mode = 4;
        this.host = activity;
        this.items = null;

        this.items = new ArrayList();

        // items is filled with the results of deepCopy(), not with the caller's Location objects.
        Iterator iter = data.iterator();
        while(iter.hasNext()) {
            items.add(((Location)iter.next()).deepCopy());
        }

        this.inflater = activity.getLayoutInflater();
    }
    
    public MultiListAdapter(SightingsFragment fragment, Context ctx, ArrayList data) {

        super(ctx, 0, data);
        this.mode = 2;
        this.host = fragment;
        this.items = null;

        // Copied as in the favorites constructor, so the rows and the count come from this copy.
        this.items = new ArrayList(data); 
        this.inflater = fragment.getActivity().getLayoutInflater();
    }

    @Override
    public final int getCount() {
    
        int count;

        // Modes 0 and 2 count their private copy. Modes 1, 3 and 4 use the ArrayAdapter's list,
        // which for mode 4 is the caller's list rather than the deep copies.
        switch (mode) {
            
            case 0 : 
                count = items.size();
                break;
            
            case 2 :
                count = items.size();
                break;
                
            case 1 : 
            default :
                count = super.getCount();
        }

        return count;
    }
    
    @Override
    public final Object getItem(int pos) {

        // Modes 0 and 2 show their private copies, so a row's item is read from the same list.
        switch (mode) {

            case 0 :
            case 2 :
                return items.get(pos);

            // Modes 1, 3 and 4 return items from the ArrayAdapter's list. For mode 4 that is the
            // caller's Location at pos, not the copy getView draws.
            default :
                return super.getItem(pos);
        }
    }

    @Override
    public final View getView(int pos, View theView, ViewGroup parent) {

        View view;

        switch (mode) {
                
            case 0 : {
                
                // With no recycled row, one is inflated, and its two text views are cached in a
                // new holder stored as the view's tag.
                if (theView == null) {

                    theView = inflater.inflate(R.layout.layout_search_body_list_row, parent, false);
                    holder  = new BodyRowHolder();
                    
                    ((BodyRowHolder)holder).title     = (TextView)theView.findViewById(R.id.searchBodyListRowTextView);
                    ((BodyRowHolder)holder).subtitle = (TextView)theView.findViewById(R.id.searchBodyListRowSubtitleTextView);

                    theView.setTag(holder);
                    
                } else  {
                
                    // mode never changes, so a recycled row here was inflated by this same branch
                    // and its tag is a BodyRowHolder.
                    holder = (BodyRowHolder)theView.getTag();
                }

                BodyInfo bodyInfo = (BodyInfo)items.get(pos);

                // Both texts are looked up in DBAccess by the item's body id on every bind.
                String captionText = DBAccess.bodyCaptionTextForBodyID(bodyInfo.getBodyId());
                String shortName   = DBAccess.getBodyForBodyID(bodyInfo.getBodyId()).getDisplayShortName();

                ((BodyRowHolder)holder).title.setText(shortName);                
                ((BodyRowHolder)holder).subtitle.setText(captionText);
                
                view = theView;
                
                break;
            }
                
            case 2 : {

                if (theView == null) {

                    theView = inflater.inflate(R.layout.layout_search_sighting_body_list_row, parent, false);
                    holder  = new SightingRowHolder();
                    
                    ((SightingRowHolder)holder).bodyName            = (TextView)theView.findViewById(R.id.sightingsBodyNameTextView);
                    ((SightingRowHolder)holder).description         = (TextView)theView.findViewById(R.id.sightingsDescriptionTextView);
                    ((SightingRowHolder)holder).time                = (TextView)theView.findViewById(R.id.sightingsTimeTextView);
                    ((SightingRowHolder)holder).bodyImage           = (ImageView)theView.findViewById(R.id.sightingsBodyImageView);
                    ((SightingRowHolder)holder).reminderImage       = (ImageView)theView.findViewById(R.id.sightingReminderImageView);
                    ((SightingRowHolder)holder).calendarContainer   = (LinearLayout)theView.findViewById(R.id.sightingsCalendarContainer);

                    theView.setTag(holder);

                } else  {

                    holder = (SightingRowHolder)theView.getTag();
                }
                
                
                final Sighting sighting = (Sighting)items.get(pos);
                final BodyInfo bodyInfo = sighting.getBody();

                Date now   = new Date();
                Date start = sighting.getStartDate();
                Date stop  = sighting.getEndDate();
                
                
                String timeLabel;

                // There are three outcomes. After the end the row shows Ended, strictly between
                // start and end it shows Now, and otherwise it shows the short start time. Only
                // the last enables the calendar container and draws the reminder icon at full
                // alpha; the other two disable the container and set the alpha to 0.5. For
                // example, with start 20:00 and end 20:06, a current time of 20:03 gives Now and
                // 19:50 gives the start time. A current time exactly equal to the start or to the
                // end fails both earlier tests, so it also shows the start time.
                if (now.after(stop)) {
                    
                    timeLabel = "Ended";
                    ((SightingRowHolder)holder).calendarContainer.setEnabled(false);
                    ((SightingRowHolder)holder).reminderImage.setAlpha(0.5f);
                    
                } else if (start.before(now) && stop.after(now)) {
                
                    timeLabel = "Now";
                    ((SightingRowHolder)holder).calendarContainer.setEnabled(false);
                    ((SightingRowHolder)holder).reminderImage.setAlpha(0.5f);
                    
                } else {

                    timeLabel = DateFormat.getTimeInstance(DateFormat.SHORT).format(sighting.getStartDate());
                    ((SightingRowHolder)holder).calendarContainer.setEnabled(true);
                    ((SightingRowHolder)holder).reminderImage.setAlpha(1.0f);
                }
                
                String shortName  = DBAccess.getBodyForBodyID(bodyInfo.getBodyId()).getDisplayShortName();

                ((SightingRowHolder)holder).bodyName.setText(shortName);                
                ((SightingRowHolder)holder).time.setText(timeLabel);
                ((SightingRowHolder)holder).description.setText(DBAccess.getDescriptionForSighting(sighting));
                
                // A recycled row must not keep the previous body's image when this one has none.
                ((SightingRowHolder)holder).bodyImage.setImageDrawable(null);
                // Satellites use a generic icon, except bodies 25544 and 20580 which have their own image
                if (bodyInfo.getCategoryMask() == BodyInfo.Category_Satellite_Earth) {
                    
                    // This branch is reached only when the category mask equals
                    // Category_Satellite_Earth exactly, since it is compared with ==; a mask with
                    // other bits set goes to the else branch.
                    if (bodyInfo.getBodyId() != BodyInfo.ISS_BODY_ID && bodyInfo.getBodyId() != BodyInfo.HST_BODY_ID) {

                        ((SightingRowHolder)holder).bodyImage.setImageDrawable(((SightingsFragment)host).getResources().getDrawable(R.drawable.search_sightings_satellite));

                    } else {
                        
                        String imageFile = DBAccess.getImageFilenameForBodyID(bodyInfo.getBodyId());
                        // With a null or empty name, or a missing file, the row shows no image.
                        if (imageFile != null && imageFile.length() > 0) {

                            File file = new File(imageFile);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                ((SightingRowHolder)holder).bodyImage.setImageURI(uri);
                            }
                        }
                    }
              
                }  else {
                    
                    // Non-satellite bodies use the same lookup. An image is set only for a
                    // non-empty filename whose file exists; otherwise the cleared drawable
                    // remains.
                    String imageFile = DBAccess.getImageFilenameForBodyID(bodyInfo.getBodyId());

                    if (imageFile != null && imageFile.length() > 0) {

                        File file = new File(imageFile);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            ((SightingRowHolder)holder).bodyImage.setImageURI(uri);
                        }
                    }
                }
                
                // These are found again with findViewById, and they are the same views the holder
                // keeps for this row.
                final ImageView    alphaImage            = (ImageView)theView.findViewById(R.id.sightingReminderImageView);
                           
                final LinearLayout calendarContainer     = (LinearLayout)theView.findViewById(R.id.sightingsCalendarContainer);
                      // The sighting is set as the tag on every bind, so a recycled row never
                      // carries an earlier row's sighting. A new listener is attached each time,
                      // given this adapter, the reminder image and the body.
                      calendarContainer.setTag(sighting);
                      calendarContainer.setOnClickListener(new DetailClickListener(this, alphaImage, bodyInfo, 1));

                // The reminder icon shows whether SightingsEngine has an alarm scheduled for this
                // sighting, and it is refreshed on every bind.
                if (SightingsEngine.INSTANCE.isAlarmScheduled(sighting)) {
                    
                    ((SightingRowHolder)holder).reminderImage.setImageDrawable(((SightingsFragment)host).getResources().getDrawable(R.drawable.detail_calendar_passover_added));
                    
                } else {
                 
                    ((SightingRowHolder)holder).reminderImage.setImageDrawable(((SightingsFragment)host).getResources().getDrawable(R.drawable.detail_calendar_passover_not_added));
                }
                
                view = theView;
                
                break;
            }
                
            case 3 : {

                if (theView == null) {

                    theView = inflater.inflate(R.layout.layout_search_subcategory_list_row, parent, false);
                    holder  = new TitleOnlyHolder();
                    
                    ((TitleOnlyHolder)holder).title = (TextView)theView.findViewById(android.R.id.title);

                    theView.setTag(holder);

                } else  {

                    holder = (TitleOnlyHolder)theView.getTag();
                }

                // Mode 3 reads from the caller's list, which this adapter shares.
                Location location = (Location)items.get(pos);
                
                ((TitleOnlyHolder)holder).title.setText(location.getName());                
                view = theView;
                
                break; 
            }

            case 1 : {

                if (theView == null) {

                    theView = inflater.inflate(R.layout.layout_search_subcategory_list_row, parent, false);
                    holder  = new TitleOnlyHolder();
                    
                    ((TitleOnlyHolder)holder).title = (TextView)theView.findViewById(android.R.id.title);

                    theView.setTag(holder);

                } else  {

                    holder = (TitleOnlyHolder)theView.getTag();
                }

                // Mode 1 items are Strings, shown unchanged as the title.
                String title = (String)items.get(pos);
                
                ((TitleOnlyHolder)holder).title.setText(title);                
                view = theView;
                
                break; 
            }

            // Only mode 4 reaches this branch, since modes 0 to 3 have their own cases; it reads
            // the deep-copied Locations.
            default : {

                if (theView == null) {

                    theView = inflater.inflate(R.layout.layout_search_subcategory_list_row, parent, false);
                    holder  = new TitleOnlyHolder();
                    
                    ((TitleOnlyHolder)holder).title = (TextView)theView.findViewById(android.R.id.title);

                    theView.setTag(holder);

                } else  {

                    holder = (TitleOnlyHolder)theView.getTag();
                }

                Location location = (Location)items.get(pos);
                
                ((TitleOnlyHolder)holder).title.setText(location.getName());                
                view = theView;
                
                break; 
            }
                
        } // switch
        
        return view;

    } // getView
    
}
