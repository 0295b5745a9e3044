/*
 * Binds a list of hub clients to rows that show each client's name plus mirror and share toggles.
 * Each toggle's selected state comes from a bit of the client's cast-auth value. A tap on a toggle
 * becomes a callback carrying the row's current adapter position and a tag string naming the
 * toggle. setData swaps the list without notifying the RecyclerView, so the caller has to trigger
 * the refresh.
 */
package com.huawei.idea.ideasharesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idea.ideasharesdk.R;
import com.huawei.idea.ideasharesdk.object.CastAuth;
import com.huawei.idea.ideasharesdk.object.ShareAppCastClientInfo;

import java.util.List;

/**
 * clients of the hub with their mirror and share rights
 */
public class DeviceStatusAdapter extends RecyclerView.Adapter<DeviceStatusAdapter.ViewHolder> {
    private final Context context;

    private List<ShareAppCastClientInfo> clientList;

    private OnItemChildClickListener onItemChildClickListener;

    public DeviceStatusAdapter(Context context, List<ShareAppCastClientInfo> clientList) {
        this.context = context;
        this.clientList = clientList;
    }

    /**
     * Only the reference is replaced; no notify call is made here, and a null list shows zero
     * rows.
     */
    public void setData(List<ShareAppCastClientInfo> clientList) {
        this.clientList = clientList;
    }

    public void setOnItemClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShareAppCastClientInfo client = clientList.get(position);
        holder.clientName.setText(client.getClientName());
        // A toggle is selected when its bit is set in the auth value; a value with only the mirror
        // bit set selects mirrorStatus and clears shareStatus.
        holder.mirrorStatus.setSelected((client.getCastAuthValue() & CastAuth.AUTH_VALUE_MIRROR) != 0);
        holder.shareStatus.setSelected((client.getCastAuthValue() & CastAuth.AUTH_VALUE_PROJECTION) != 0);
        // Listeners are attached again on every bind, so a recycled holder reports clicks for the
        // row it now shows.
        holder.mirrorStatus.setOnClickListener(v -> onChildClick(v, holder, "mirrorStatus"));
        holder.shareStatus.setOnClickListener(v -> onChildClick(v, holder, "shareStatus"));
    }

    private void onChildClick(View view, ViewHolder holder, String message) {
        // The position is read at click time rather than taken at bind time. A click is dropped
        // when there is no listener or the position is NO_POSITION, as for a row being removed.
        int position = holder.getAdapterPosition();
        if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(view, position, message);
        }
    }

    @Override
    public int getItemCount() {
        return clientList == null ? 0 : clientList.size();
    }

    /**
     * a click on the mirror or share toggle of a row
     */
    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position, String message);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView clientName;

        private final ImageView mirrorStatus;

        private final ImageView shareStatus;

        ViewHolder(View itemView) {
            super(itemView);
            clientName = itemView.findViewById(R.id.device_status_client_name);
            mirrorStatus = itemView.findViewById(R.id.device_status_mirror);
            shareStatus = itemView.findViewById(R.id.device_status_share);
        }
    }
}
