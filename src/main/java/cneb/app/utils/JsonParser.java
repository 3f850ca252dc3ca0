/*
 * Turns server responses into entity lists or single text values. List methods go through getDocs,
 * which accepts either an object holding a "docs" array or a bare array and maps each element onto
 * the entity class with Gson. Single-value methods go through getObject, which only accepts a
 * top-level object, and getString, which gives null for a missing or JSON-null key. Each public
 * method turns null from these helpers into its own fallback: an empty list, null, "" or "error".
 */
package cneb.app.utils;

import android.text.TextUtils;

import cneb.app.entity.IndexEntity;
import cneb.app.entity.KePuEntity;
import cneb.app.entity.MessageEntity;
import cneb.app.entity.PinglunEntity;
import cneb.app.entity.UserInfoEntity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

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
	/**
	 * One shared Gson instance serves every list call; Gson holds no per-call state and can be
	 * reused across threads.
	 */
	private static final Gson GSON = new Gson();

	private JsonParser() {
	}

	/**
	 * 取出列表：对象中的 "docs" 数组，或本身就是数组，每一项按键名读入 type 的同名字段；都没有时返回空列表。
	 */
	private static <T> List<T> getDocs(String json, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			// The tokener reads the first JSON value only, so the same code accepts both an object
			// and a bare array; trim lets leading whitespace through.
			Object value = new JSONTokener(json.trim()).nextValue();
			// A top-level string or number leaves docs null, and the loop then adds nothing, so
			// the method returns an empty list.
			JSONArray docs = value instanceof JSONObject ? ((JSONObject) value).optJSONArray("docs")
					: value instanceof JSONArray ? (JSONArray) value : null;
			// Elements that are not objects, such as nulls or numbers, are skipped; each object is
			// re-serialised and matched to type's fields by key name.
			for (int i = 0; docs != null && i < docs.length(); i++) {
				JSONObject item = docs.optJSONObject(i);
				if (item != null) {
					list.add(GSON.fromJson(item.toString(), type));
				}
			}
		} catch (JSONException | JsonParseException e) {
			// A Gson failure on one element stops the loop, but elements already added stay in the
			// returned list.
			LogTools.e(TAG, "解析json失败", e.getMessage(), json);
		}
		return list;
	}

	private static JSONObject getObject(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// An array or scalar at the top level is not an object, so it returns null just like
			// unparseable text.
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
		// Checking has and isNull first keeps optString from turning a JSON null into text; a
		// number becomes text, e.g. {"result":0} gives "0".
		if (object == null || !object.has(key) || object.isNull(key)) {
			return null;
		}
		return object.optString(key);
	}

	public static List<IndexEntity> getIndexData(String json) {
		return getDocs(json, IndexEntity.class);
	}

	public static List<MessageEntity> getHelpData(String json) {
		return getDocs(json, MessageEntity.class);
	}

	public static List<KePuEntity> getKepuData(String json) {
		return getDocs(json, KePuEntity.class);
	}

	public static List<PinglunEntity> getPinglunListData(String json) {
		return getDocs(json, PinglunEntity.class);
	}

	/**
	 * 调用方取 get(0) 后判断是否为 null，所以总是返回一项：解析失败时为 null。
	 */
	public static List<UserInfoEntity> getUserInfoData(String json) {
		List<UserInfoEntity> list = new ArrayList<UserInfoEntity>();
		JSONObject object = getObject(json);
		// userId decides whether the response counts as a user; without it the list still holds
		// one element, a null, so get(0) never throws.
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
		// Null when the text is not an object or has no result; otherwise the value as text.
		return getString(getObject(json), "result");
	}

	public static String getCityId(String json) {
		JSONObject object = getObject(json);
		if (object == null) {
			return null;
		}
		// optJSONObject gives null when "mc" is missing or not an object, and getString then
		// returns null.
		return getString(object.optJSONObject("mc"), "id");
	}

	public static String getChangeInfoData(String json) {
		// For example {"result":-3} returns "-3", while {} or unparseable text yields null here
		// and so "error".
		String result = getString(getObject(json), "result");
		if (result == null) {
			return "error";
		}
		// Both the number 0 and an empty string count as success and are normalised to "".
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
		// Each element of ws contributes only the w of its first cw entry, e.g.
		// {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab"; malformed elements add
		// nothing.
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
