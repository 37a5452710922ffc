/*
 * Shows a list of Bill records as rows, each with a signed flow amount, a localized type label and
 * the creation time formatted to the minute.
 */
package cn.hg.dovpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.enums.BillTypeEnum;
import cn.hg.dovpn.util.Utils;

import com.solrodor.common.bean.Bill;

import java.text.SimpleDateFormat;
import java.util.List;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ViewHolder> {
    private Context mContext;

    private List<Bill> billList;
    /**
     * A single formatter is shared by every bind and uses the default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public BillAdapter(Context mContext, List<Bill> billList) {
        this.billList = billList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bill, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bill bill = billList.get(position);
        // The value is multiplied by 1024 and truncated to a long before formatting, e.g. 1.5
        // becomes 1536.
        String flow = Utils.flowFormat((long)(bill.getVal()*1024.0));
        // Type 1 is shown as a deduction with "- ", and every other type as an addition with "+ ".
        if (bill.getType() == 1) {
            holder.tvFlow.setText("- "+flow);
        }else{
            holder.tvFlow.setText("+ "+flow);
        }
        // The enum's description is a string resource id, resolved here through the context.
        holder.tvType.setText(mContext.getString(BillTypeEnum.get(bill.getType()).getDescription()));
        holder.tvTime.setText(sdf.format(bill.getCreateTime()));
    }

    @Override
    public int getItemCount() {
        return billList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // never reuses a holder for a different position.
        return i;
    }

    @Override
    public void setHasStableIds(boolean b) {

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFlow;
        TextView tvType;
        TextView tvTime;

        public ViewHolder(View view) {
            super(view);
            tvFlow = view.findViewById(R.id.tv_flow);
            tvType = view.findViewById(R.id.tv_type);
            tvTime = view.findViewById(R.id.tv_time);
        }
    }

}
