/*
 * Shows the rows of a keyword filter list and keeps, for each of four categories, the keywords the
 * user has ticked. The constructor loads four comma-separated strings from SharePersistent into
 * four lists, kept in mapChecked under the category names. setType then picks which list getView
 * and getKeyWordsList use, and saveCheckedKeywords writes all four lists back under the same keys.
 * A row shows as ticked only if the list holds its URL-encoded name, as made by encode.
 */
package cneb.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: KepuClassifyAdapter
 * @Description: 科普列表-筛选-结果关键字列表Adapter
 *
 */
public class KepuClassifyAdapter extends BaseAdapter {
	private static final String TAG = KepuClassifyAdapter.class.getSimpleName();
	
	private Context context;
	private JSONArray list;
	private SharePersistent persistent = SharePersistent.getInstance();//单例,获取sharePreference实例
	/**
	 * Maps each category name to its list. The values are the same list objects as
	 * checkedList1..4, so edits made through getKeyWordsList change what saveCheckedKeywords
	 * writes.
	 */
	private Map<String, List<String>> mapChecked = new HashMap<String, List<String>>();
	private List<String> checkedList1 = new ArrayList<String>();//自然灾害关键字集
	private List<String> checkedList2 = new ArrayList<String>();//事故灾难关键字集
	private List<String> checkedList3 = new ArrayList<String>();//公共卫生关键字集
	private List<String> checkedList4 = new ArrayList<String>();//社会安全关键字集
	
	/**
	 * Must be one of the four keys of mapChecked before getView runs. The default "" maps to no
	 * list.
	 */
	private String type = "";//Title类型[自然灾害/事故灾难/公共卫生/社会安全]
	
	public KepuClassifyAdapter(Context context, JSONArray list) {
		super();
		this.context = context;
		this.list = list;
		initClassData();
	}
	
	/**
	 * 读取本地存储的关键字参数
	 */
	private void initClassData() {
		
		checkedList1.clear();
		checkedList2.clear();
		checkedList3.clear();
		checkedList4.clear();
		
		// Each key is "KP_FIRST_CLASS" plus the category name, the same key saveCheckedKeywords
		// builds. If the default "," comes back, the split below yields an empty array and the
		// list starts empty.
		String keywords1 = persistent.getString(context, "KP_FIRST_CLASS自然灾害", ",");
		String keywords2 = persistent.getString(context, "KP_FIRST_CLASS事故灾难", ",");
		String keywords3 = persistent.getString(context, "KP_FIRST_CLASS公共卫生", ",");
		String keywords4 = persistent.getString(context, "KP_FIRST_CLASS社会安全", ",");
		
		// split drops trailing empty strings, so "a,b," gives two entries, while a leading comma
		// as in ",a" gives an empty first entry.
		String[] array1 = keywords1.split(",");
		String[] array2 = keywords2.split(",");
		String[] array3 = keywords3.split(",");
		String[] array4 = keywords4.split(",");
		
		for(int i = 0; i < array1.length; i++){
			checkedList1.add(array1[i]);
		}
		
		for(int i = 0; i < array2.length; i++){
			checkedList2.add(array2[i]);
		}
		
		for(int i = 0; i < array3.length; i++){
			checkedList3.add(array3[i]);
		}
		
		for(int i = 0; i < array4.length; i++){
			checkedList4.add(array4[i]);
		}
		
		mapChecked.put("自然灾害", checkedList1);
		mapChecked.put("事故灾难", checkedList2);
		mapChecked.put("公共卫生", checkedList3);
		mapChecked.put("社会安全", checkedList4);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return list.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row rather than reusing convertView, so every field below is
		// set afresh.
		View view = LayoutInflater.from(context).inflate(R.layout.kepu_adapter_item, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.itemRoot);
		TextView textView = (TextView) view.findViewById(R.id.kepu_item_text);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		View line = (View) view.findViewById(R.id.line);

		JSONObject item = getItem(position);
		int type = item.getIntValue("type");
		String classify = item.getString("classify");
		String parentClassify = item.getString("parentClassify");
		textView.setText(classify);
		String keyword = "";
		// A row with a parentClassify is matched by its parent's name, so rows sharing a parent
		// share one tick state.
		if(!TextUtils.isEmpty(parentClassify)){
			keyword = encode(parentClassify);
		} else {
			keyword = encode(classify);
		}
		// getKeyWordsList returns null unless setType got one of the four category names, and
		// contains needs that list.
		if (!TextUtils.isEmpty(keyword) && getKeyWordsList().contains(keyword)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		// Type 1 marks a heading row: bold, centred, padded 3dp top and bottom, with no checkbox
		// and a visible divider. Any other type is a tickable keyword row.
		if (type == 1) {
			layout.setBackgroundColor(context.getResources().getColor(R.color.pageBg));
			textView.getPaint().setFakeBoldText(true);
			checkBox.setVisibility(View.GONE);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, Tools.dip2px(context, 3), 0, Tools.dip2px(context, 3));
			line.setVisibility(View.VISIBLE);
		} else {
			layout.setBackgroundColor(context.getResources().getColor(R.color.itemFilterBg));
			line.setVisibility(View.INVISIBLE);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.getPaint().setFakeBoldText(false);
			checkBox.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private class ViewHolder {

	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * 返回关键字集
	 * @return
	 */
	public List<String> getKeyWordsList(){
		
		return mapChecked.get(getType());
	}
	
	/**
	 * 保存关键字参数
	 */
	public void saveCheckedKeywords() {
		
		for(Map.Entry<String, List<String>> entry : mapChecked.entrySet()){
			
			String key = "KP_FIRST_CLASS" + entry.getKey();
			// Turns the list's toString into a plain comma list. For example ["", "x"] prints as
			// "[, x]", becomes "[,x]", then ",x", and the leading comma is cut below, storing "x".
			// An empty list is stored as "".
			String value = entry.getValue().toString().replace(", ", ",").replace("[", "").replace("]", "");
			if(value.indexOf(",") == 0){
				value = value.substring(1);
			}
			
			LogTools.d(TAG, key, value);
			persistent.putString(context, key, value);
		}
	}
	
	/**
	 * 字符串转码
	 * @param str
	 * @return
	 */
	public String encode(String str) {

		// Encodes as UTF-8 form data, e.g. "a b" becomes "a+b" and "," becomes "%2C", so encoded
		// keywords hold no raw comma to clash with the stored separator. On
		// UnsupportedEncodingException the result stays "".
		String encodeResult = "";

		try {
			encodeResult = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodeResult;
	}

}
