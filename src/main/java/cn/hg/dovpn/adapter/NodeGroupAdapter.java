/*
 * Drives an expandable list that mixes server groups with native ad rows. Each NodeAd entry's
 * getType() marks it as either a VpnGroup, which expands into Node children, or an NaAd, which
 * carries a loaded AdMob native ad. Group and ad rows are inflated fresh on every call. Child rows
 * are recycled through a holder and show the node's icon, name and selection radio. They also show
 * a signal icon taken from the shared DataCenter ping records, looked up by node IP.
 */
package cn.hg.dovpn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.enums.NodeIconEnum;
import cn.hg.dovpn.enums.ProductIconEnum;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.bean.NaAd;
import com.solrodor.common.bean.Node;
import com.solrodor.common.bean.NodeAd;
import com.solrodor.common.bean.PingRecord;
import com.solrodor.common.bean.VpnGroup;
import com.solrodor.common.constant.DataCenter;

import java.util.List;

@SuppressLint("InflateParams")
public class NodeGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<NodeAd> productList;
    /**
     * Overwritten on every getGroupView call, so each field holds only the most recently built row
     * of its kind.
     */
    private RelativeLayout groupRow, adRow;
    /**
     * A value of 1 selects the area variant of the group layout; any other value uses the default
     * group layout.
     */
    private int from;

    public NodeGroupAdapter(Context context, List<NodeAd> productList, int from) {
        this.context = context;
        this.productList = productList;
        this.from = from;
    }


    @Override
    public int getGroupCount() {
        return productList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only VpnGroup entries have children; ad entries report zero, so they never expand.
        if (productList.get(groupPosition) instanceof VpnGroup) {
            return ((VpnGroup) productList.get(groupPosition)).getVpnList().size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return productList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Casts without checking, so it may only be called for a position whose entry is a
        // VpnGroup.
        return ((VpnGroup) productList.get(groupPosition)).getVpnList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they point at the same item only while productList keeps its
        // order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The type picks the row kind; a value that matches neither constant makes this method
        // return null.
        Integer type = productList.get(groupPosition).getType();
        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is ignored and a new row is inflated each time, so an ad row is never reused
        // as a group row or the other way round.
        if (type == NodeAd.TYPE_GROUP) {
            if (from == 1) {
                groupRow = (RelativeLayout) inflater.inflate(R.layout.adapter_node_father_area, null);
            } else {
                groupRow = (RelativeLayout) inflater.inflate(R.layout.adapter_node_father, null);
            }
            TextView tvName = groupRow.findViewById(R.id.tv_name);
            ImageView ivMore = groupRow.findViewById(R.id.iv_more);
            ImageView ivIcon = groupRow.findViewById(R.id.iv_icon);
            VpnGroup vpnGroup = (VpnGroup) productList.get(groupPosition);
            // Group icons get a 10-pixel corner radius, and node icons below get a 5-pixel one.
            RequestOptions options = new RequestOptions().transform(new RoundedCorners(10));
            // a group icon that names no constant shows no icon
            ProductIconEnum productIcon = ProductIconEnum.get(vpnGroup.getIcon());
            Glide.with(context).load(productIcon == null ? null : productIcon.getIconRes()).apply(options).into(ivIcon);
            // The child count follows the name, e.g. a group named "US" with three nodes reads "US
            // (3)".
            tvName.setText(vpnGroup.getName() + "  (" + vpnGroup.getVpnList().size() + ")");
            // The arrow drawable tracks whether the group is expanded.
            if (isExpanded) {
                ivMore.setBackground(context.getResources().getDrawable(R.mipmap.icon_node_up));
            } else {
                ivMore.setBackground(context.getResources().getDrawable(R.mipmap.icon_node_down));
            }
            return groupRow;
        } else if (type == NodeAd.TYPE_AD) {
            adRow = (RelativeLayout) inflater.inflate(R.layout.adapter_father_node_ad, null);
            FrameLayout frameLayout = adRow.findViewById(R.id.fl_ad);
            // An entry typed as an ad must be an NaAd, or this cast fails.
            NativeAd nativeAd = ((NaAd) productList.get(groupPosition)).getNativeAd();
            NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.layout_common_ad, null);
            PopulateNativeAdView.setNativeAdView(nativeAd, adView);
            // Clears any children that the freshly inflated layout declares inside the ad frame
            // before the populated ad view is added.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            return adRow;
        } else {
            return null;
        }

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_node_child, null);
            holder = new ChildViewHolder();
            holder.ivIcon = convertView.findViewById(R.id.iv_icon);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.ivLoad = convertView.findViewById(R.id.iv_load);
            holder.ivSwitch = convertView.findViewById(R.id.iv_switch);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        Node node = ((VpnGroup) productList.get(groupPosition)).getVpnList().get(childPosition);
        // A null node skips every update, so a recycled row keeps the previous node's name, icons
        // and radio state.
        if (node != null) {
            holder.tvName.setText(node.getName());
            RequestOptions options = new RequestOptions().transform(new RoundedCorners(5));
            Glide.with(context).load(NodeIconEnum.iconRes(node.getIcon())).apply(options).into(holder.ivIcon);
            if (node.isChecked()) {
                holder.ivSwitch.setBackground(context.getResources().getDrawable(R.mipmap.radio_enable));
            } else {
                holder.ivSwitch.setBackground(context.getResources().getDrawable(R.mipmap.radio_disable));
            }

            // A node with no ping record for its IP has its signal icon hidden.
            PingRecord pingRecord = DataCenter.getInstance(context).getPingRecordMap().get(node.getIp());
            if (pingRecord != null) {
                double average = pingRecord.getOutTime();
                holder.ivLoad.setVisibility(View.VISIBLE);
                // Exactly 0 shows icon_sign_one, up to 300 shows icon_sign_four, and anything
                // above shows icon_sign_third, e.g. 120 gives four and 450 gives third.
                if(average==0){
                    holder.ivLoad.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_sign_one));
                }else if(average<=300){
                    holder.ivLoad.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_sign_four));
                }else{
                    holder.ivLoad.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_sign_third));
                }
            } else {
                holder.ivLoad.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ImageView ivLoad;
        ImageView ivSwitch;
    }
}
