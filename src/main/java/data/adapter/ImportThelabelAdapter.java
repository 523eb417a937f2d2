/*
 * Shows the comma-separated labels as grid cells with one label highlighted as chosen. Tapping a
 * cell stores its label in mChooseValue and calls notifyDataSetChanged, so every visible cell is
 * rebound and the highlight moves to the tapped one. Callers read mChooseValue afterwards to get
 * the pick.
 */
package data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.baseform.R;

/**
 * 标签网格：逗号分隔的标签，单选
 */
public class ImportThelabelAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mList;
    //选中的标签
    public String mChooseValue;

    public ImportThelabelAdapter(Context context, String chooseValue, String chooseList) {
        mContext = context;
        mChooseValue = chooseValue;
        // A null list gives zero cells. Otherwise split keeps inner empty pieces but drops
        // trailing ones, so "a,,b," yields three cells: "a", "", "b", and "" yields one empty
        // cell.
        mList = chooseList == null ? new String[0] : chooseList.split(",");
    }

    @Override
    public int getCount() {
        return mList.length;
    }

    @Override
    public Object getItem(int position) {
        return mList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.baseform_thelabel_item, parent, false);
        }
        TextView tvItem = convertView.findViewById(R.id.tvItem);
        final String value = mList[position];
        tvItem.setText(value);
        // Checked on each bind because convertView is recycled. Both branches set text and
        // background colors, so a reused cell does not keep an earlier row's highlight. A null
        // mChooseValue matches no label.
        if (value.equals(mChooseValue)) {
            tvItem.setTextColor(Color.WHITE);
            tvItem.setBackgroundColor(mContext.getResources().getColor(R.color.bar_bg_color));
        } else {
            tvItem.setTextColor(Color.parseColor("#333333"));
            tvItem.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        // The listener is replaced on each bind so a recycled view reports the label of the row it
        // now shows, captured in the final local.
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseValue = value;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
