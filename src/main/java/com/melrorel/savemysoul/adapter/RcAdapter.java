/*
 * Shows a list of strings, one label per row, and reports a row tap to an optional listener with
 * the tapped string and its position. The listener may be set or replaced at any time, because it
 * is read when the tap happens and not when the row is bound; while it is null, taps are ignored.
 */
package com.melrorel.savemysoul.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrorel.savemysoul.R;

import java.util.ArrayList;

public class RcAdapter extends RecyclerView.Adapter<RcAdapter.ItemHolder> {

    private ArrayList<String> arrayList;
    private OnItemClickListener onItemClickListener;

    public RcAdapter(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blood_group_listview_lv, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        String item = arrayList.get(position);
        // The holder takes the string and position so its click handler can report them later.
        holder.bind(item,position);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView label;

        public ItemHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
        }

        public void bind(String item, int position) {
            label.setText(item);
            // The position sent is the one captured at bind time, not one read when the row is
            // tapped.
            itemView.setOnClickListener(v->{
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(item,position);
                }
            });
        }
    }

    /**
     * Callback for row taps; setOnItemClickListener supplies it.
     */
    public interface OnItemClickListener {
        void onItemClick(String item, int position);
    }
}
