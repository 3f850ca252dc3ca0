/*
 * Lists the signed-in user's items in two tabs that share one ListView. The left tab loads
 * getPublishByUserid into a MessageAdapter, and the right tab loads AppWordsByNew into an
 * IndexAdapter. The isLeft flag is the shared state: tab clicks flip it, each response callback
 * drops its data if the tab changed meanwhile, and item taps open DetailActivity only while the
 * right tab is active. The user id comes from the LOGIN_USER_ID key in SharePersistent and is
 * appended to both request URLs.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.IndexAdapter;
import cneb.app.adapter.MessageAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.entity.MessageEntity;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = MessageActivity.class.getSimpleName();

	private Button left;
	private Button right;
	private TextView deleteText;

	private LinearLayout tagView;

	private ListView listview;

	private List<MessageEntity> leftList = new ArrayList<MessageEntity>();
	private List<IndexEntity> rightList = new ArrayList<IndexEntity>();
	private MessageEntity leftEntity;
	private IndexEntity rightEntity;

	private HttpUtils utils;

	private IndexAdapter pinglunAdapter;// 评论
	private MessageAdapter msgAdapter;// 反馈

	private SharePersistent persistent = SharePersistent.getInstance();
	private String loginId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		showBack();
		setTopTitle(R.string.message_text_title);
		// Defaults to an empty string when nothing is stored, in which case user_id is sent empty.
		loginId = persistent.getString(this, "LOGIN_USER_ID", "");
		utils = new HttpUtils();
		initViews();
		// The left tab loads first, matching the initial value of isLeft.
		initLeftData();
	}

	private void initViews() {

		tagView = (LinearLayout) findViewById(R.id.message_tag_layout);

		left = (Button) findViewById(R.id.message_left_tag);
		right = (Button) findViewById(R.id.message_right_tag);

		listview = (ListView) findViewById(R.id.message_listview);

		deleteText = (TextView) findViewById(R.id.base_top_delete);
		deleteText.setText(R.string.edit_tips);
		deleteText = (TextView) findViewById(R.id.base_top_delete);

		left.setOnClickListener(this);
		right.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.message_left_tag:
			// Tapping the already active tab returns before any refetch or colour change.
			if (isLeft == true) {
				return;
			}
			isLeft = true;

			initLeftData();
			left.setBackgroundColor(getResources().getColor(R.color.white));
			right.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			break;

		case R.id.message_right_tag:
			if (isLeft == false) {
				return;
			}
			isLeft = false;

			initRightData();
			left.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			right.setBackgroundColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	/**
	 * Starts true so the initial left-tab load in onCreate passes its own stale-response check.
	 */
	private boolean isLeft = true;

	private void initRightData() {
		// The list behind the other tab's adapter is emptied and that adapter refreshed, so the
		// shared ListView shows nothing until this tab's response arrives.
		this.leftList.clear();
		if (msgAdapter != null) {
			msgAdapter.notifyDataSetChanged();
		}
 
		utils.send(HttpRequest.HttpMethod.GET,
				"http://uc.alert-portal.example:8080/AppWordsByNew?user_id=" + loginId,

				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtils.showToast(getApplicationContext(),
								R.string.network_fail);// 网络请求错误
						LogTools.e(TAG, msg);
						e.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> respon) {
						// If the user switched back to the left tab before this response arrived,
						// it is discarded so it cannot replace the left tab's list.
						if (isLeft) {	// 已切回左侧标签，迟到的数据不再显示
							return;
						}
						// The list is replaced rather than filled, and a new adapter is built each
						// time. A null or empty result only shows a toast and leaves the emptied
						// view in place.
						rightList = JsonParser.getIndexData(respon.result);
						LogTools.d(TAG, respon.result);
						if (rightList != null && rightList.size() != 0) {
							pinglunAdapter = new IndexAdapter(
									MessageActivity.this, rightList);
							// Passing false to setTypeShow configures the IndexAdapter for this
							// list.
							pinglunAdapter.setTypeShow(false);
							listview.setAdapter(pinglunAdapter);
						} else {
							ToastUtils.showToast(getApplicationContext(),
									R.string.no_data);
						}
					}
				});
	}

	private void initLeftData() {
		// Mirrors initRightData: the right tab's list is cleared and its adapter refreshed before
		// the left request goes out.
		rightList.clear();
		if (pinglunAdapter != null) {
			pinglunAdapter.notifyDataSetChanged();
		}

		utils.send(HttpRequest.HttpMethod.GET, "http://uc.alert-portal.example:8080/getPublishByUserid?user_id="
				+ loginId,

		new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.network_fail);// 网络请求错误
				LogTools.e(TAG, msg);
				e.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> respon) {
				// Same stale-response guard as the right tab, with the flag tested the other way.
				if (!isLeft) {	// 已切到右侧标签，迟到的数据不再显示
					return;
				}
				// A null or empty parse result triggers the no-data toast instead of an adapter.
				leftList = JsonParser.getHelpData(respon.result);
				LogTools.d(TAG, respon.result);
				if (leftList != null && leftList.size() != 0) {
					msgAdapter = new MessageAdapter(MessageActivity.this,
							leftList);
					listview.setAdapter(msgAdapter);
				} else {
					ToastUtils.showToast(getApplicationContext(),
							R.string.no_data);
				}

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();

		// Taps on the left tab do nothing. On the right tab, position indexes rightList, which is
		// the list backing the current adapter.
		if (!isLeft) {
			rightEntity = rightList.get(position);
			intent.setClass(MessageActivity.this, DetailActivity.class);
			// The tapped item's fields are copied into a DetailEntity for DetailActivity, and the
			// URL is also passed on its own under DETAIL_URL.
			DetailEntity entity = new DetailEntity();
			entity.setBrief(rightEntity.getBrief());
			entity.setId(rightEntity.getId());
			entity.setImgUrl(rightEntity.getImgUrl());
			entity.setPublishdate(rightEntity.getPublishdate());
			entity.setTitle(rightEntity.getTitle());
			entity.setUrl(rightEntity.getUrl());
			entity.setType(rightEntity.getType());
			intent.putExtra("DETAIL_ENTITY", entity);
			intent.putExtra("DETAIL_URL", rightEntity.getUrl());
			startActivity(intent);

			LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:"
					+ entity.getId(), "publishdate:" + entity.getPublishdate(),
					"title:" + entity.getTitle(), "url:" + entity.getUrl(),
					"type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(),
					"isBigImg:" + entity.isBigImg());
		}
	}
}
