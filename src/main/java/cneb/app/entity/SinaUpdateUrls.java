/*
 * Reply wrapper for expanding short links, with one UrlsBean per returned link holding only the
 * expanded address. A null or empty urls list means nothing came back.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 新浪短链接还原（short_url/expand.json）的返回：{urls:[{url_long}]}。
 */
public class SinaUpdateUrls {
	private List<UrlsBean> urls;

	public List<UrlsBean> getUrls() {
		return urls;
	}

	public void setUrls(List<UrlsBean> urls) {
		this.urls = urls;
	}

	/** 一条还原结果 */
	public static class UrlsBean {
		private String url_long;

		public String getUrl_long() {
			return url_long;
		}

		public void setUrl_long(String url_long) {
			this.url_long = url_long;
		}
	}
}
