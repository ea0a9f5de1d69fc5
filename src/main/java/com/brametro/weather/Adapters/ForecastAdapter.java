/*
 * Feeds a list view with two-line rows built from two parallel string lists, title on the first
 * line and subtitle on the second. The lists are held by reference and read on each call, so the
 * row count and items follow the subtitle list, and the title list must be at least as long.
 */
package com.brametro.weather.Adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ForecastAdapter extends ArrayAdapter {

    Context context;
    ArrayList<String> title, subtitle;

    public ForecastAdapter(Context context, ArrayList<String> title, ArrayList<String> subtitle){
        // Only the layout goes to the superclass, so its own item storage stays empty and the
        // overrides below supply the count and the items.
        super(context, android.R.layout.simple_list_item_2);
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
    }

    public Object getItem(int position) { return subtitle.get(position); }

    public long getItemId(int position) { return position; }

    public int getCount() {
        return subtitle.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
        TextView tv2 = (TextView)convertView.findViewById(android.R.id.text2);
        tv.setText(title.get(position));
        tv2.setText(subtitle.get(position));
        tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        tv2.setTextAppearance(context, android.R.style.TextAppearance_Small);
        // The context-taking call runs on every version; from API 23 the single-argument form is
        // applied as well.
        if(Build.VERSION.SDK_INT>=23){
            tv.setTextAppearance(android.R.style.TextAppearance_Medium);
            tv2.setTextAppearance(android.R.style.TextAppearance_Small);
        }
        return convertView;
    }
}
