package cneb.app.utils;

import android.text.TextUtils;

import cneb.app.entity.IndexEntity;
import cneb.app.entity.KePuEntity;
import cneb.app.entity.MessageEntity;
import cneb.app.entity.PinglunEntity;
import cneb.app.entity.UserInfoEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回数据的解析。各方法读取的 json（值为数字或字符串均可，缺少的键读作 null）：
 *
 * getIndexData      列表（GetPageCollServlet、AppWordsByNew）：
 *                   {"numPage":3, "docs":[{"id", "pageId", "title", "brief", "publishdate", "url", "imgUrl",
 *                   "type", "bigImg":false}]}；也可直接是数组 [{...}, ...]。调用方另读 numPage / numFound / rows。
 * getHelpData       用户的求救信息（getPublishByUserid）：{"docs":[{"id", "city", "time", "title", "content"}]}，
 *                   或数组。
 * getKepuData       科普（getKpInfo）：{"numFound":25, "docs":[{"id", "pageId", "title", "brief", "publishdate",
 *                   "url", "imgUrl", "type"}]}，或数组。
 * getPinglunListData 评论（GetLiuYansServlet）：{"docs":[{"content", "creator", "creatime", "photo"}]}，或数组。
 * getUserInfoData   个人信息（personalInfo）：{"userId", "name", "mobile", "email", "gender" "1"男/"2"女,
 *                   "headPhoto", "headPhotohead"}；返回只含一项的列表，没有 userId 或无法解析时这一项为 null。
 * getLiuyanData     发表评论（LiuYanServlet）：{"result":0}，返回 result 的文字，"0" 为成功；无法解析或没有
 *                   result 时返回 null（调用方提示失败）。
 * getCityId         城市编码（GetJsonServlet）：{"mc":{"name":"北京市", "id":"1101"}}，返回 mc.id；否则 null。
 * getChangeInfoData 修改个人信息（UpdateUserInfoServlet）：{"result":0}，0 或 "" 为修改成功，返回 ""；其他值为
 *                   错误码（-7…-1、1、6、7、9-12），返回其文字；无法解析或没有 result 时返回 "error"（不算成功）。
 * parseIatResult    讯飞听写结果：{"sn":1, "ls":false, "ws":[{"cw":[{"w":"今天", "sc":0}]}, ...]}，
 *                   返回每个 ws 的第一个候选词 w 依次连接的文字；无法解析时返回 ""。
 *
 * 列表方法在内容为空或无法解析时返回空列表（不返回 null）。
 */
public class JsonParser {

	private static final String TAG = JsonParser.class.getSimpleName();

	private JsonParser() {
	}

	/**
	 * 取出列表：对象中的 "docs" 数组，或本身就是数组；都没有时返回 null。
	 */
	private static JSONArray getDocs(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			Object value = new JSONTokener(json.trim()).nextValue();
			if (value instanceof JSONArray) {
				return (JSONArray) value;
			}
			if (value instanceof JSONObject) {
				return ((JSONObject) value).optJSONArray("docs");
			}
		} catch (JSONException e) {
			LogTools.e(TAG, "解析json失败", e.getMessage(), json);
		}
		return null;
	}

	private static JSONObject getObject(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			Object value = new JSONTokener(json.trim()).nextValue();
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
		} catch (JSONException e) {
			LogTools.e(TAG, "解析json失败", e.getMessage(), json);
		}
		return null;
	}

	/**
	 * 取字符串值，数字等转为文字；没有该键或值为 null 时返回 null。
	 */
	private static String getString(JSONObject object, String key) {
		if (object == null || !object.has(key) || object.isNull(key)) {
			return null;
		}
		return object.optString(key);
	}

	public static List<IndexEntity> getIndexData(String json) {
		List<IndexEntity> list = new ArrayList<IndexEntity>();
		JSONArray docs = getDocs(json);
		if (docs == null) {
			return list;
		}
		for (int i = 0; i < docs.length(); i++) {
			JSONObject item = docs.optJSONObject(i);
			if (item == null) {
				continue;
			}
			IndexEntity entity = new IndexEntity();
			entity.setId(getString(item, "id"));
			entity.setPageId(getString(item, "pageId"));
			entity.setTitle(getString(item, "title"));
			entity.setBrief(getString(item, "brief"));
			entity.setPublishdate(getString(item, "publishdate"));
			entity.setUrl(getString(item, "url"));
			entity.setImgUrl(getString(item, "imgUrl"));
			entity.setType(getString(item, "type"));
			entity.setBigImg(item.optBoolean("bigImg", false));
			list.add(entity);
		}
		return list;
	}

	public static List<MessageEntity> getHelpData(String json) {
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		JSONArray docs = getDocs(json);
		if (docs == null) {
			return list;
		}
		for (int i = 0; i < docs.length(); i++) {
			JSONObject item = docs.optJSONObject(i);
			if (item == null) {
				continue;
			}
			MessageEntity entity = new MessageEntity();
			entity.setId(getString(item, "id"));
			entity.setCity(getString(item, "city"));
			entity.setTime(getString(item, "time"));
			entity.setTitle(getString(item, "title"));
			entity.setContent(getString(item, "content"));
			list.add(entity);
		}
		return list;
	}

	public static List<KePuEntity> getKepuData(String json) {
		List<KePuEntity> list = new ArrayList<KePuEntity>();
		JSONArray docs = getDocs(json);
		if (docs == null) {
			return list;
		}
		for (int i = 0; i < docs.length(); i++) {
			JSONObject item = docs.optJSONObject(i);
			if (item == null) {
				continue;
			}
			KePuEntity entity = new KePuEntity();
			entity.setId(getString(item, "id"));
			entity.setPageId(getString(item, "pageId"));
			entity.setTitle(getString(item, "title"));
			entity.setBrief(getString(item, "brief"));
			entity.setPublishdate(getString(item, "publishdate"));
			entity.setUrl(getString(item, "url"));
			entity.setImgUrl(getString(item, "imgUrl"));
			entity.setType(getString(item, "type"));
			list.add(entity);
		}
		return list;
	}

	public static List<PinglunEntity> getPinglunListData(String json) {
		List<PinglunEntity> list = new ArrayList<PinglunEntity>();
		JSONArray docs = getDocs(json);
		if (docs == null) {
			return list;
		}
		for (int i = 0; i < docs.length(); i++) {
			JSONObject item = docs.optJSONObject(i);
			if (item == null) {
				continue;
			}
			PinglunEntity entity = new PinglunEntity();
			entity.setContent(getString(item, "content"));
			entity.setCreator(getString(item, "creator"));
			entity.setCreatime(getString(item, "creatime"));
			entity.setPhoto(getString(item, "photo"));
			list.add(entity);
		}
		return list;
	}

	/**
	 * 调用方取 get(0) 后判断是否为 null，所以总是返回一项：解析失败时为 null。
	 */
	public static List<UserInfoEntity> getUserInfoData(String json) {
		List<UserInfoEntity> list = new ArrayList<UserInfoEntity>();
		JSONObject object = getObject(json);
		if (object == null || getString(object, "userId") == null) {
			list.add(null);
			return list;
		}
		UserInfoEntity entity = new UserInfoEntity();
		entity.setUserId(getString(object, "userId"));
		entity.setName(getString(object, "name"));
		entity.setMobile(getString(object, "mobile"));
		entity.setEmail(getString(object, "email"));
		entity.setGender(getString(object, "gender"));
		entity.setHeadPhoto(getString(object, "headPhoto"));
		entity.setHeadPhotohead(getString(object, "headPhotohead"));
		list.add(entity);
		return list;
	}

	public static String getLiuyanData(String json) {
		return getString(getObject(json), "result");
	}

	public static String getCityId(String json) {
		JSONObject object = getObject(json);
		if (object == null) {
			return null;
		}
		return getString(object.optJSONObject("mc"), "id");
	}

	public static String getChangeInfoData(String json) {
		String result = getString(getObject(json), "result");
		if (result == null) {
			return "error";
		}
		if (result.equals("0") || result.equals("")) {
			return "";
		}
		return result;
	}

	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		JSONObject object = getObject(json);
		if (object == null) {
			return "";
		}
		JSONArray words = object.optJSONArray("ws");
		if (words == null) {
			return "";
		}
		for (int i = 0; i < words.length(); i++) {
			JSONObject word = words.optJSONObject(i);
			JSONArray candidates = word == null ? null : word.optJSONArray("cw");
			JSONObject first = candidates == null ? null : candidates.optJSONObject(0);
			if (first != null) {
				text.append(first.optString("w"));
			}
		}
		return text.toString();
	}
}
