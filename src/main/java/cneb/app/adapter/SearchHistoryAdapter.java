/*
 * Lists up to six recent search terms for the logged-in user, each with a delete icon. Deleting a
 * term removes it from the comma-separated string that SharePersistent stores under the user id
 * plus "search_history". It also removes the term from the in-memory list, then notifies the
 * adapter so the row disappears.
 */
package cneb.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.SharePersistent;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHistoryAdapter extends BaseAdapter {

    private ArrayList<String> mSearchHistoryList;
    private BaseActivity mContext;

    public SearchHistoryAdapter(BaseActivity context, ArrayList<String> SearchHistoryList) {
        this.mContext = context;
        this.mSearchHistoryList = SearchHistoryList;
    }

    @Override
    public int getCount() {
        // Caps the visible rows at six; with nine stored terms only positions 0 to 5 are shown,
        // while the list itself keeps all nine.
        return mSearchHistoryList.size() <= 6 ? mSearchHistoryList.size() : 6;
    }

    @Override
    public String getItem(int position) {
        return mSearchHistoryList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, null);
            holder.tvSHistoryTv = (TextView) convertView.findViewById(R.id.tvSHistoryTv);
            holder.ivDelSHistory = (ImageView) convertView.findViewById(R.id.ivDelSHistory);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String searchTv = getItem(position);
        holder.tvSHistoryTv.setText(searchTv);
        // The listener is replaced on every bind, so a recycled row deletes the term it currently
        // shows rather than an earlier one.
        holder.ivDelSHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delSearchHistory(searchTv);
            }
        });
        return convertView;
    }

    private void delSearchHistory(String keyStr) {
        String str = SharePersistent.getInstance().getString(mContext, mContext.getLoginUserId() + "search_history", "");
        String[] mSearch = str.split(",");
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(mSearch));
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Only the first matching entry is removed, so a duplicated term leaves its other
                // copies stored.
                if (keyStr.equals(list.get(i))) {
                    list.remove(i);
                    break;
                }
            }
        }
        if (list.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                // Each term is followed by a comma, e.g. [a, b] becomes "a,b,"; String.split drops
                // the trailing empty string when this is read back.
                sb.append(list.get(i) + ",");
            }
            SharePersistent.getInstance().putString(mContext, mContext.getLoginUserId() + "search_history", sb.toString());
        } else {
            SharePersistent.getInstance().putString(mContext, mContext.getLoginUserId() + "search_history", "");
        }
        // Mirrors the stored change in the shown list, again removing only the first equal entry,
        // before the refresh.
        mSearchHistoryList.remove(keyStr);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder {
        TextView tvSHistoryTv;
        ImageView ivDelSHistory;
    }
}
