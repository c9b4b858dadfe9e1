/*
 * Turns saved account names into drop-down rows built in code, each holding a name that fills the
 * width and a delete icon. Taps on either one go to the OnClicked listener with the row position,
 * and the caller maps that position back to its own account data. The adapter keeps its own copy
 * of the names, so a deletion shows only after setList gets the new names and the list is
 * refreshed.
 */
package com.calribex.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of the saved-accounts drop-down: tapping the name selects the account, the icon beside it
 * deletes it. Both report the row's position.
 */
public class XmwAccountAdapter extends BaseAdapter {

    /** Told when a row is selected or its delete icon is tapped. */
    public interface OnClicked {
        void onItemSelected(int position);

        void onItemDelete(int position);
    }

    private Context context;
    private List<String> list;
    private OnClicked onClicked;

    public XmwAccountAdapter(Context context, Collection<String> list) {
        this.context = context;
        setList(list);
    }

    public void setList(Collection<String> list) {
        // The names are copied, so later changes to the caller's collection do not reach the rows,
        // and positions follow the collection's iteration order.
        this.list = new ArrayList<String>(list);
    }

    public void setOnClicked(OnClicked onClicked) {
        this.onClicked = onClicked;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This is 10 dp in pixels, used as the name's padding; the delete icon is four of these
        // square, for example 80 px at density 2.0.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(context);
        name.setText(list.get(position));
        name.setTextSize(15);
        name.setTextColor(0xFF333333);
        name.setPadding(pad, pad, pad, pad);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_delete);
        row.addView(delete, new LinearLayout.LayoutParams(4 * pad, 4 * pad));
        // onClicked must be set before any tap, because both listeners call it directly.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked.onItemSelected(position);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked.onItemDelete(position);
            }
        });
        // convertView is never reused, so every call builds a fresh row whose listeners capture
        // this position.
        return row;
    }
}
