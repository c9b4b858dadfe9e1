/*
 * Turns the list of pay methods into grid cells built in code, each an icon above a one-line name.
 * A cell is drawn blue with white text when ischecked is set, and gray with dark text otherwise.
 * The adapter only reports taps: it sends message 102 with the position in arg1 to the handler
 * given at construction. The adapter never changes ischecked, so the handler of that message must
 * update it and refresh the grid for the highlight to move.
 */
package com.calribex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;

import java.util.List;

/**
 * Cells of the pay-method grid: icon and name, the checked one highlighted. A tap sends message
 * 102 to the handler with the cell's index in arg1.
 */
public class XmwPayAdaper extends BaseAdapter {

    /** One pay method: its icon, its name and whether it is the chosen one. */
    public class paytype {
        public int imageid;
        public String name;
        public boolean ischecked;
    }

    private Context context;
    private List<paytype> list;
    private Handler handler;

    public XmwPayAdaper(Context context, List<paytype> list, Handler handler) {
        this.context = context;
        // The list is kept, not copied, so changes to its paytype objects show on the next
        // getView.
        this.list = list;
        this.handler = handler;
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
        paytype p = list.get(position);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // The cell has 2 dp of padding at the sides and 4 dp at top and bottom, for example 3 and
        // 6 px at density 1.5 after truncation.
        cell.setPadding((int) (2 * dp), (int) (4 * dp), (int) (2 * dp), (int) (4 * dp));
        cell.setBackgroundResource(p.ischecked ? XmwR.drawable.xmw_corner_blue : XmwR.drawable.xmw_corner_gray);
        ImageView icon = new ImageView(context);
        icon.setImageResource(p.imageid);
        cell.addView(icon, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        TextView name = new TextView(context);
        name.setText(p.name);
        name.setTextSize(11);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(p.ischecked ? 0xFFFFFFFF : 0xFF333333);
        cell.addView(name);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage takes a pooled Message that is already targeted at this handler.
                Message msg = handler.obtainMessage(102);
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
        return cell;
    }
}
