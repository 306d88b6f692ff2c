/*
 * Lists contacts with their relation, name and phone in one row layout, with a divider under every
 * row except the last. There is a single view type, and rows come straight from the list passed to
 * the constructor, which must not be null.
 */
package com.melrorel.savemysoul.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.model.MSContact;

import java.util.ArrayList;

public class EmergencyAdapter extends RecyclerView.Adapter<EmergencyAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<MSContact> msContacts;

    public EmergencyAdapter(Context context, ArrayList<MSContact> msContacts) {
        this.context = context;
        this.msContacts = msContacts;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emer_profile, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MSContact msContact = msContacts.get(position);
        holder.tvRelation.setText(msContact.getRelation());
        holder.tvName.setText(msContact.getName());
        holder.tvNumber.setText(msContact.getPhone());
        // With three contacts, position 2 hides its divider while positions 0 and 1 show theirs.
        // The VISIBLE branch is needed because holders are recycled: a holder that last showed the
        // final row would otherwise keep its divider hidden.
        if(position==msContacts.size()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return msContacts.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvNumber;
        private TextView tvRelation;
        private View divider;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.newadptname);
            tvNumber = itemView.findViewById(R.id.newaptnumber);
            tvRelation = itemView.findViewById(R.id.typenewadpter);
            // The ids differ from those of UserDetailAdapter's layouts, so this holder only fits
            // item_emer_profile.
            divider = itemView.findViewById(R.id.divider);
        }
    }

}
