/*
 * Shows invited friends as rows, each with a masked ID and the reward amount. The amount is drawn
 * in white when the friend's task is complete and in grey otherwise.
 */
package cn.hg.dovpn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.util.Utils;

import com.solrodor.common.bean.FriendInfo;

import java.util.List;

import org.jsoup.helper.StringUtil;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
    private Context mContext;

    private List<FriendInfo> friendInfoList;

    public FriendAdapter(Context mContext, List<FriendInfo> friendInfoList) {
        this.friendInfoList = friendInfoList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friend, null, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendInfo friendInfo = friendInfoList.get(position);
        // When the key is blank the ID text is left untouched, so the row keeps whatever text its
        // view already held.
        if (!StringUtil.isBlank(friendInfo.getUnionkey())) {
            // Only the last two characters are kept after a fixed mask, e.g. key "a1b2c3" is shown
            // as "ID : ******c3".
            holder.tvId.setText("ID : ******" + friendInfo.getUnionkey().substring(friendInfo.getUnionkey().length() - 2));
        }
        // Both branches set the same reward text; completion only changes the colour.
        if (friendInfo.isComplete()){
            holder.tvState.setText(Utils.flowFormatMbDouble(friendInfo.getReward()));
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.tvState.setText(Utils.flowFormatMbDouble(friendInfo.getReward()));
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
        }
    }

    @Override
    public int getItemCount() {
        return friendInfoList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position gets its own view type, so rows are never recycled across positions.
        return i;
    }

    @Override
    public void setHasStableIds(boolean b) {

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvId;
        TextView tvState;
        TextView tvFlow;
        RelativeLayout rlBackground;

        public ViewHolder(View view) {
            super(view);
            rlBackground = view.findViewById(R.id.rl_background);
            tvId = view.findViewById(R.id.tv_id);
            tvState = view.findViewById(R.id.tv_state);
            tvFlow = view.findViewById(R.id.tv_flow);
        }
    }

}
