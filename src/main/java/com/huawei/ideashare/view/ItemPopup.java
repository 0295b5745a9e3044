/*
 * Shows a list of strings in a popup and passes each tapped row to the caller's listener. The
 * popup closes on back or on a touch outside it.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list of choices.
 */
public class ItemPopup extends PopupWindow {
    public ItemPopup(Context context, List<String> items, AdapterView.OnItemClickListener listener) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and back only dismiss the popup when it has a background drawable, so
        // setting this white drawable is what makes the two settings below take effect.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
