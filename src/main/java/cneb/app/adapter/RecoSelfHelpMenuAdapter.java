/*
 * Feeds an adapter view with eight fixed self-help entries. Each position pairs one drawable from
 * the icon array with the string resource at the same index in the text array, and getView binds
 * that pair into a row from item_head_reco, reusing the recycled view when one is given.
 */
package cneb.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.LogTools;

/**
 * 首页应急推荐列表适配器
 *
 */
public class RecoSelfHelpMenuAdapter extends BaseAdapter{
    /**
     * Tag
     */
    private final static String TAG = "RecoSelfHelpMenuAdapter";

    // 资源ID
    private int[] mSlefHelpIcon = {
            R.drawable.icon_flashlight, R.drawable.icon_onestep,
            R.drawable.icon_police,     R.drawable.icon_id,
            R.drawable.icon_sms,        R.drawable.icon_highsound,
            R.drawable.icon_night,      R.drawable.icon_sos
    };
    /**
     * Parallel to the icon array: entry i here labels icon i, so both arrays must keep the same
     * length and order.
     */
    private int[] mSlefHelpText = {
            R.string.selfhelp_menu4,R.string.selfhelp_menu2,
            R.string.selfhelp_menu5,R.string.selfhelp_menu7,
            R.string.selfhelp_menu8,R.string.selfhelp_menu3,
            R.string.selfhelp_menu6,R.string.selfhelp_menu1
    };
    // 上下文引用
    private Context mContext;

    public RecoSelfHelpMenuAdapter(Context context) {
        mContext = context;
    }


    @Override
    public int getCount() {
        // The count comes from the icon array alone; a shorter text array would throw
        // ArrayIndexOutOfBoundsException in getView.
        return mSlefHelpIcon.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers identify an entry by its position, which getItemId
        // also returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            // Inflated without a parent, so a recycled convertView is reused as is and only its
            // image and text are rebound below.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_head_reco,null);
        }

        ImageView mImgRecommand = (ImageView) view.findViewById(R.id.ivHeadRecom);
        TextView mTvRecommand = (TextView) view.findViewById(R.id.ivHeadRecomText);
        mImgRecommand.setImageResource(mSlefHelpIcon[position]);
        mTvRecommand.setText(mSlefHelpText[position]);
        LogTools.d(TAG,mSlefHelpText[position]);

        return view;
    }
}
