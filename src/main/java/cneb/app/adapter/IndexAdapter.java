/*
 * Fills a ListView with news rows. Every fourth row (positions 3, 7, 11, and so on) uses a
 * large-image layout, and the other rows show a title, a brief and a thumbnail. Each row also gets
 * a type badge whose colour and label come from the entity's type code, unless setTypeShow(false)
 * has hidden the badges. getView builds every row from a fresh layout, so a visibility change made
 * for one row never carries into another.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 首页列表适配器
 */
public class IndexAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<IndexEntity> list;
    private Context context;
    /**
     * Read inside getView, so a change made through setTypeShow reaches only the rows built after
     * the list is redrawn.
     */
    private boolean typeShow = true;

    public IndexAdapter(Context context, List<IndexEntity> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IndexEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent and ignoring convertView are the patterns that the
        // suppressed InflateParams and ViewHolder lint checks report.
        View view = inflater.inflate(R.layout.index_list_item, null);

        RelativeLayout main_view = (RelativeLayout) view.findViewById(R.id.index_list_item_mainView);// 列表布局
        ImageView img = (ImageView) view.findViewById(R.id.index_list_item_img);// 图片
        TextView title = (TextView) view.findViewById(R.id.index_list_item_infoTitle);// 标题
        TextView brief = (TextView) view.findViewById(R.id.index_list_item_infoContent);// 内容
        TextView type = (TextView) view.findViewById(R.id.index_list_item_type);// 类型
        TextView time = (TextView) view.findViewById(R.id.index_list_item_infoTime);// 时间

        RelativeLayout bigimg_layout = (RelativeLayout) view.findViewById(R.id.index_list_item_bigimg);// 大图布局
        ImageView bigimg = (ImageView) view.findViewById(R.id.index_list_item_big_img);// 大图
        TextView bigimg_title = (TextView) view.findViewById(R.id.index_list_item_bigimgTitle);//大图标题

        IndexEntity entity = list.get(position);
        String img_url = entity.getImgUrl();
        time.setText(entity.getPublishdate());

        // position % 4 == 3 picks the big-image layout: position 7 gives 3 and uses it, while
        // position 8 gives 0 and uses the normal layout. setBigImg(true) also marks the entity in
        // the caller's list.
        if (position % 4 == 3) {
            entity.setBigImg(true);
            main_view.setVisibility(View.GONE);
            bigimg_layout.setVisibility(View.VISIBLE);
            bigimg_title.setText(entity.getTitle());
            if (!TextUtils.isEmpty(img_url)){
                new BitmapUtils(context).display(bigimg, img_url);
            }else{
                bigimg.setVisibility(View.GONE);
            }
        } else {
            title.getPaint().setFakeBoldText(true);
            title.setText(entity.getTitle());
            // The brief is prefixed with two full-width spaces, which indent its first line.
            brief.setText("　　" + entity.getBrief());

            // Without a URL the thumbnail view is hidden, so the text takes up its space.
            if (!TextUtils.isEmpty(img_url)) {
                new BitmapUtils(context).display(img, img_url);
            } else {
                img.setVisibility(View.GONE);
            }
        }

        if (isTypeShow()) {
            String typeString = entity.getType();
            // Codes "1", "2" and "3" each set their own background and label. Any other code,
            // including null, keeps the layout's default badge but still gets white text.
            if ("1".equals(typeString)) {
                type.setBackgroundResource(R.drawable.news_type_yellow);
                type.setText(R.string.index_yujing);
            } else if ("2".equals(typeString)) {
                type.setBackgroundResource(R.drawable.news_type_blue);
                type.setText("突发");
            } else if ("3".equals(typeString)) {
                type.setBackgroundResource(R.drawable.news_type_green);
                type.setText("科普");
            }
            type.setTextColor(getColor(R.color.white));
        } else {
            type.setVisibility(View.GONE);
        }

        return view;
    }

    private int getColor(int id) {
        return context.getResources().getColor(id);
    }

    public boolean isTypeShow() {
        return typeShow;
    }

    public void setTypeShow(boolean typeShow) {
        this.typeShow = typeShow;
    }
}
