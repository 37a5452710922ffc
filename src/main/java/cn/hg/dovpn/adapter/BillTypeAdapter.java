/*
 * Lists the bill type options by description and shows a check icon only on the row whose position
 * equals checkType. Row views are recycled through a holder kept in the view's tag.
 */
package cn.hg.dovpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.enums.BillTypeEnum;

import java.util.List;

public class BillTypeAdapter extends ArrayAdapter<BillTypeEnum> {
    private int resourceId;
    /**
     * Compared with list positions rather than enum values, and fixed for the adapter's lifetime.
     */
    private int checkType;

    public BillTypeAdapter(Context context, int resource, List<BillTypeEnum> objects, int checkType) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.checkType = checkType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillTypeEnum billType = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attach set to false applies the parent's layout
            // params without adding the view twice.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.ivCheck = convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getDescription returns a string resource id, so this setText overload resolves it to
        // localized text.
        holder.tvName.setText(billType.getDescription());
        if (checkType == position) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageView ivCheck;
    }
}
