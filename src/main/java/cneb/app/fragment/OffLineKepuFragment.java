/*
 * Shows cached offline items in a vertical XRecyclerView, with an optional header row of filter
 * tags, and opens a web view screen for a tapped item. newInstance packs the page, title and
 * header flag into the arguments, onCreate reads them back, and onCreateView fills the list from
 * CacheFactory's offline data. The fragment and its OffLineKepuAdapter share one list object: a
 * tag click refills that list from the cache and notifies the adapter. An item click serializes
 * the item's id, title and ch2 to JSON and passes it to OffLineWebViewActivity in an intent extra.
 * mOnClickTagViewPos tracks the highlighted tag, so at most two tag views are recoloured per
 * click.
 */
package cneb.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cneb.app.BaseFragment;
import cneb.app.R;
import cneb.app.activity.OffLineWebViewActivity;
import cneb.app.adapter.OffLineKepuAdapter;
import cneb.app.entity.OffLineKePu;
import cneb.app.entity.OnClickOffLineKePu;
import cneb.app.factory.CacheFactory;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;
import cneb.app.widget.TagContainerLayout;
import cneb.app.widget.TagView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OffLineKepuFragment extends BaseFragment
{
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String PAGE_HEAD = "PAGE_HEAD";
    public static final String TITLE_TYPE = "titleType";
    private static final String TAG = "OffLineKepuFragment";

    private Context mContext;
    private View mView;
    private TagContainerLayout mFilterTab;
    private XRecyclerView mRecyclerView;
    private int mPage;
    private String mPageTitle;
    private List<OffLineKePu> mOffLineKepuLists = new ArrayList<OffLineKePu>();
    private OffLineKepuAdapter mOffLineKepuAdapter;
    /**
     * Overwritten in onCreate from the PAGE_HEAD argument, so the true default holds only until
     * then; when it ends up false, mFilterTab stays null and the tag colour methods must not be
     * called.
     */
    private boolean isShowHead = true;
    /**
     * Index of the highlighted tag; it starts at 0 because onCreateView highlights tag 0, the
     * "all" entry, when it builds the header.
     */
    private int mOnClickTagViewPos = 0;

    /**
     * The fragment must be built through this factory: onCreate reads all three values from
     * getArguments() with no null check, so a fragment created without arguments fails there.
     */
    public static OffLineKepuFragment newInstance(int p, String title, boolean isShowHead)
    {
        LogTools.d(TAG, p, title);
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, p);
        args.putString(TITLE_TYPE, title);
        args.putBoolean(PAGE_HEAD, isShowHead);
        OffLineKepuFragment fragment = new OffLineKepuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getInt and getBoolean fall back to 0 and false when a key is missing, so a missing
        // PAGE_HEAD hides the filter header.
        mPage = getArguments().getInt(ARG_PAGE);
        mPageTitle = getArguments().getString(TITLE_TYPE);
        isShowHead = getArguments().getBoolean(PAGE_HEAD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_tab_kepu, container, false);
        mContext = getActivity();
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvKepu);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // The adapter is later given this same list object, so filtering works by refilling it in
        // place and notifying, never by swapping in a new list. The field outlives the view, so a
        // new view starts from an empty list.
        mOffLineKepuLists.clear();
        mOffLineKepuLists.addAll(CacheFactory.getInstance().getOffLineKepuData());

        if (isShowHead)
        {
            // The container is passed only for layout parameters; attachToRoot is false because
            // addHeaderView adds the view to the list itself.
            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rv_kepu_head, container, false);
            mRecyclerView.addHeaderView(headView);

            mFilterTab = (TagContainerLayout) headView.findViewById(R.id.kepuFilterTab);
            mFilterTab.setTags(getSearchFilterList());
            // 设置第一个为高亮状态
            setTagViewPressBg(0);
            mFilterTab.setOnTagClickListener(new TagView.OnTagClickListener()
            {
                @Override
                public void onTagClick(int position, String text)
                {
                    LogTools.e(TAG, "上一次点击位置：" + mOnClickTagViewPos, "现在点击位置" + position, text);
                    // Clicking the already highlighted tag skips recolouring but still reruns the
                    // filter below. Example: with tag 0 highlighted, clicking tag 2 highlights tag
                    // 2, returns tag 0 to normal colours, then stores 2 in mOnClickTagViewPos.
                    if (position != mOnClickTagViewPos)
                    {
                        // 设置 高亮背景
                        setTagViewPressBg(position);
                        // 恢复 前一个 被点击背景
                        setTagViewNorBg(mOnClickTagViewPos);
                    }
                    mOnClickTagViewPos = position;

                    // The first tag is padded as "  全 部  ", so spaces are removed before
                    // comparing; this branch restores every cached item.
                    if (text.replace(" ", "").equals("全部"))
                    {
                        mOffLineKepuLists.clear();
                        mOffLineKepuLists.addAll(CacheFactory.getInstance().getOffLineKepuData());
                        mOffLineKepuAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        mOffLineKepuLists.clear();
                        // Other tags match by exact equality with each item's getTitle(), so
                        // titles must equal the tag strings from getSearchFilterList; a tag with
                        // no matching item leaves the list empty.
                        for (OffLineKePu item : CacheFactory.getInstance().getOffLineKepuData())
                        {
                            if (item.getTitle().equals(text))
                            {
                                mOffLineKepuLists.add(item);
                            }
                        }
                        mOffLineKepuAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTagLongClick(int position, String text)
                {
                    /* 不做 操作 */
                }

                @Override
                public void onTagCrossClick(int position)
                {
                    /* 不做 操作 */
                }
            });
        }
        // Created after the header block; the tag listener reads mOffLineKepuAdapter only when a
        // tag is clicked, by which time this assignment has run.
        mOffLineKepuAdapter = new OffLineKepuAdapter(mContext, mOffLineKepuLists);
        mRecyclerView.setAdapter(mOffLineKepuAdapter);
        mRecyclerView.setPullRefreshEnabled(false);

        mOffLineKepuAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, Object itemData)
            {
                // When Tools.isFastDoubleClick() reports true the tap is dropped, so no second
                // activity is started for it.
                if (Tools.isFastDoubleClick())
                    return;

                // The cast assumes the adapter passes an OffLineKePu as itemData.
                OffLineKePu offLineKePu = (OffLineKePu) itemData;

                // Only getId1, getTitle1 and getCh2 are copied, and the receiving activity gets
                // them as one JSON string under the "TO_OFFLINE_KEPU_DETAIL" key.
                OnClickOffLineKePu obj = new OnClickOffLineKePu();
                obj.setId(offLineKePu.getId1());
                obj.setTitle(offLineKePu.getTitle1());
                obj.setCh2(offLineKePu.getCh2());
                String json = new Gson().toJson(obj);
                LogTools.d(TAG, "点击事件" + position, offLineKePu.getId1(), offLineKePu.getTitle1(), json);

                Intent intent = new Intent();
                intent.putExtra("TO_OFFLINE_KEPU_DETAIL", json);
                intent.setClass(getActivity(), OffLineWebViewActivity.class);
                startActivity(intent);
            }
        });

        // 隐藏 title上面没网络布局
        mView.findViewById(R.id.llRootNoWifi).setVisibility(View.INVISIBLE);

        return mView;
    }

    /**
     * 设置 高亮
     */
    public void setTagViewPressBg(int cliPos)
    {
        // Looks the tag view up by index, so cliPos must lie within the tag list, and mFilterTab
        // is only set when the header is shown.
        TagView tagView = (TagView) mFilterTab.getTagViewList().get(cliPos);
        tagView.setTagTextColor(Tools.getColor(getActivity(), R.color.tagViewPressTv));
        tagView.setTagBackgroundColor(getActivity().getResources().getColor(R.color.tagViewPressBg));
    }

    /**
     * 恢复 常态
     */
    public void setTagViewNorBg(int cliPos)
    {
        // Mirror of setTagViewPressBg using the normal text and background colours, with the same
        // index and header preconditions.
        TagView tagView = (TagView) mFilterTab.getTagViewList().get(cliPos);
        tagView.setTagTextColor(Tools.getColor(getActivity(), R.color.white));
        tagView.setTagBackgroundColor(getActivity().getResources().getColor(R.color.appThemBg));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // 0 全部, 1 - 4 地震  台风/龙卷风  野外风险  飞机/沉船事故
    private List<String> getSearchFilterList()
    {
        // The first entry's spaces are stripped before the click handler compares it with "全部";
        // the other four strings are compared unchanged with item titles, so they double as filter
        // keys.
        List<String> lists = new ArrayList<>();
        lists.add("  全 部  ");
        lists.add("地震灾害");
        lists.add("台风/龙卷风");
        lists.add("野外风险");
        lists.add("飞机/沉船事故");
        return lists;
    }
}
