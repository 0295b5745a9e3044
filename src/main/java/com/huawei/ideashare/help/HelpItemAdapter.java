/*
 * Binds each GuideItem into a row inflated from the given layout resource, reusing a recycled row
 * when the list offers one. Every field is set on every call, so a reused row never keeps another
 * item's text, picture or visibility. Content and remark are hidden when empty. The next-step view
 * shows only when the item says a step follows.
 */
package com.huawei.ideashare.help;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.ideashare.R;

import java.util.List;

/**
 * Rows of the how-to list.
 */
public class HelpItemAdapter extends ArrayAdapter<GuideItem> {
    private final int resource;

    public HelpItemAdapter(Context context, int resource, List<GuideItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // With attachToRoot false, the list adds the row itself while the parent's layout
            // params still apply.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        GuideItem item = getItem(position);
        ((TextView) view.findViewById(R.id.air_presence_how_item_title)).setText(item.getTitle());
        setOptionalText((TextView) view.findViewById(R.id.air_presence_how_item_content), item.getContent());
        setOptionalText((TextView) view.findViewById(R.id.air_presence_how_item_remark), item.getRemark());
        ((ImageView) view.findViewById(R.id.air_presence_how_item_image)).setImageResource(item.getImageId());
        view.findViewById(R.id.air_presence_how_item_next).setVisibility(item.isHasNext() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing remark collapses its view with GONE
     * and leaves no gap.
     */
    private void setOptionalText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
