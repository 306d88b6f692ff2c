/*
 * Lists contacts with their relation, name and phone, using one layout for all rows chosen by the
 * constructor's viewType: 0 selects adapter_user_detail and 1 selects adapter_settings. Both
 * layouts load into the same holder, so each is read through the ids tvName, tvNumber and
 * tvRelation.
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

public class UserDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<MSContact> msContacts;
    /**
     * Fixed for the adapter's lifetime and returned by getItemViewType for every position, so all
     * rows share one layout.
     */
    private int viewType;

    public UserDetailAdapter(Context context, ArrayList<MSContact> msContacts,int viewType) {
        this.context = context;
        this.msContacts = msContacts;
        this.viewType =  viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType here is whatever getItemViewType returned, which is always the value given
        // to the constructor.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_detail, parent, false);
                return new MyViewHolder(view);
            case 1:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_settings, parent, false);
                return new MyViewHolder(view2);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MSContact msContact = msContacts.get(position);
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvRelation.setText(msContact.getRelation());
        myViewHolder.tvName.setText(msContact.getName());
        myViewHolder.tvNumber.setText(msContact.getPhone());
    }

    @Override
    public int getItemCount() {
        return msContacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvNumber;
        private TextView tvRelation;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvRelation = itemView.findViewById(R.id.tvRelation);

        }
    }

}
