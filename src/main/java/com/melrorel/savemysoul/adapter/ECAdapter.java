/*
 * Shows a list of contacts in a RecyclerView with two row kinds. An item whose isLast() is true
 * gets the adapter_ec_add row; every other item gets a contact row. Tapping a contact row's
 * relation text slides its foreground open or closed. Tapping delete while the row is open removes
 * the matching record from the default Realm and the item from the list. That list is the same
 * ArrayList object passed to the constructor, so the caller's list shrinks too, and every row is
 * then rebound.
 */
package com.melrorel.savemysoul.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.model.MSContact;
import com.melrorel.savemysoul.model.MySaveContact;

import io.realm.Realm;

import java.util.ArrayList;

public class ECAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MSContact> mList;
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder: CITY_TYPE is the contact row and EVENT_TYPE the row for an item whose
     * isLast() is true.
     */
    private static final int CITY_TYPE = 0;
    private static final int EVENT_TYPE = 1;
    /**
     * animation (right_to_left_move) opens a row and animation2 (left_to_right_move) closes it;
     * both are loaded once here, and the same two instances are started on every row.
     */
    private Animation animation, animation2 ;

    public ECAdapter(Context context, ArrayList<MSContact> mList) {
        this.context = context;
        this.mList = mList;
        animation = AnimationUtils.loadAnimation(context, R.anim.right_to_left_move);
        animation2 = AnimationUtils.loadAnimation(context, R.anim.left_to_right_move);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case CITY_TYPE:
                // attachToRoot is false because RecyclerView adds the row view to the parent
                // itself.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ec_contact, parent, false);
                return new CityViewHolder(v);
            case EVENT_TYPE:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ec_add, parent, false);
                return new EventViewHolder(v2);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        final MSContact contact = mList.get(position);
        if (contact == null) {
            return;
        }
        // The holder's type is the one getItemViewType gave for this position, so the cast in each
        // case matches the holder that onCreateViewHolder built.
        switch (viewHolder.getItemViewType()) {
            case CITY_TYPE: {

                final CityViewHolder cityViewHolder = (CityViewHolder) viewHolder;
                cityViewHolder.mTitle.setText(contact.getName());
                cityViewHolder.text2.setText(contact.getRelation());

                // The swipe state lives on the contact, not the holder, so it follows the item
                // when rows are recycled: a rebound row is slid open or closed as its contact says.
                // Each tap flips it and plays the matching animation.
                if (contact.isSwipe()) {
                    cityViewHolder.clForeground.startAnimation(animation);
                } else {
                    // A closed contact plays nothing, and clearing drops any animation left on a
                    // recycled holder by its previous item.
                    cityViewHolder.clForeground.clearAnimation();
                }
                // The listener is set again on each bind and captures this contact, so a recycled
                // holder flips the swipe state of its current item rather than an earlier one.
                cityViewHolder.text2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (contact.isSwipe()) {
                            cityViewHolder.clForeground.startAnimation(animation2);
                            contact.setSwipe(false);
                        } else {
                            cityViewHolder.clForeground.startAnimation(animation);
                            contact.setSwipe(true);
                        }
                    }
                });

                cityViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete acts only while the row is open; a tap on a closed row does
                        // nothing.
                        if(contact.isSwipe()){
                            removeItem(contact);
                        }
                    }
                });
            }

            break;

            case EVENT_TYPE:
                EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
                eventViewHolder.mTitle.setText(contact.getName());
            break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, three contacts where only the third has isLast() true give types 0, 0, 1:
        // two contact rows and then one add row.
        if(mList != null) {
            MSContact item = mList.get(position);
            if(item != null && item.isLast()){
                return EVENT_TYPE;
            }
        }
        return CITY_TYPE;
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private TextView tvDelete;
        private TextView text2;
        private ConstraintLayout clForeground;
        private ImageView image;


        public CityViewHolder(View itemView) {
            super(itemView);
            // Both holder types read their title from the view with id text, so both layouts use
            // that id.
            mTitle = itemView.findViewById(R.id.text);
            tvDelete = itemView.findViewById(R.id.tvDelete);
            text2 = itemView.findViewById(R.id.text2);
            clForeground = itemView.findViewById(R.id.clForeground);
        }
    }

    /**
     * Deletes the first stored MySaveContact whose phone equals this contact's phone, if one is
     * still stored, then removes the contact from the in-memory list. Other stored contacts with
     * the same phone stay in storage.
     */
    private void removeItem(MSContact itemToDel) {

        Realm realm = Realm.getDefaultInstance();
        MySaveContact mySaveContact = realm.where(MySaveContact.class).equalTo("phone", itemToDel.getPhone()).findFirst();
        // A second tap on a row that is already deleted finds nothing to delete.
        if (mySaveContact != null) {
            realm.beginTransaction();
            mySaveContact.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
        // remove(Object) drops the first element equal to itemToDel. notifyDataSetChanged then
        // rebinds every row, which reapplies each remaining contact's swipe state.
        mList.remove(itemToDel);
        notifyDataSetChanged();
        Toast.makeText(context, "delete contact", Toast.LENGTH_SHORT).show();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mDescription;

        private EventViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.text);
        }
    }
}
