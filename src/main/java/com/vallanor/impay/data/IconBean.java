package com.vallanor.impay.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's icons as raw/iconlist holds them: {"getIconList":[{"idx","id","name","flag","res"}]}.
 */
public class IconBean {
	private List<IconMsgBean> getIconList = new ArrayList<IconMsgBean>();

	public List<IconMsgBean> getGetIconList() {
		return getIconList;
	}

	/**
	 * One icon: its place (idx), the screen or page it opens (id), its label (name), the kind of
	 * entry (flag, as HomeActivity.enterItem reads it) and its drawable's name (res).
	 */
	public static class IconMsgBean {
		private int idx;
		private String id;
		private String name;
		private String flag;
		private String res;

		public int getIdx() {
			return idx;
		}

		public void setIdx(int idx) {
			this.idx = idx;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getRes() {
			return res;
		}

		public void setRes(String res) {
			this.res = res;
		}
	}
}
