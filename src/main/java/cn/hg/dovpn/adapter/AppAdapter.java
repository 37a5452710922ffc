package cn.hg.dovpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hg.dovpn.R;

import com.solrodor.common.bean.AppInfo;

import java.util.List;

/**
 * Lists installed apps with their icon, name and checked state. The list is shared with the
 * caller, which changes it in place and calls notifyDataSetChanged. The CheckBox only shows the
 * state; toggling is left to the list's item click listener.
 */
public class AppAdapter extends ArrayAdapter<AppInfo> {
    private int resourceId;

    public AppAdapter(Context context, int resource, List<AppInfo> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo appInfo = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = convertView.findViewById(R.id.iv_icon);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.cbCheck = convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivIcon.setImageDrawable(appInfo.getIcon());
        holder.tvName.setText(appInfo.getAppName());
        holder.cbCheck.setChecked(appInfo.isChecked());
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        CheckBox cbCheck;
    }
}
