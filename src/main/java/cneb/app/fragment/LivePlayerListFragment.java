/*
 * Tab fragment that only shows its page number: newInstance stores the index in the arguments,
 * onCreate reads it back, and onCreateView writes it into the inflated view.
 */
package cneb.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseFragment;
import cneb.app.R;

public class LivePlayerListFragment extends BaseFragment{
    /**
     * 位置
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * 当前的位置
     */
    private int mPage;
    /**
     * 获取LivePlayerListFragment实例
     */
    public static LivePlayerListFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        LivePlayerListFragment fragment = new LivePlayerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接收外面传递过来的参数
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_player, container, false);
        //布局的根视图即为TextView
        TextView tvFragTab = (TextView) view;
        // e.g. page 2 shows "Fragment #2".
        tvFragTab.setText("Fragment #"+mPage);
        return view;
    }
    
}
