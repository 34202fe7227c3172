/*
 * Mutable holder for a passport login: a user id and name, three token strings and a login flag,
 * each stored as given.
 */
package com.zenlanor.mobileshow.bean;

/**
 * 通行证登录用户：uid、用户名、登录令牌 ppinf/ppmdig/pprdig，islogin 为 "1" 表示已登录
 */
public class PPUserBean {
	private String uid;
	private String username;
	/**
	 * The three pp token strings are kept as opaque text; nothing here checks, parses or combines
	 * them.
	 */
	private String ppinf;
	private String ppmdig;
	private String pprdig;
	private String islogin;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPpinf() {
		return ppinf;
	}

	public void setPpinf(String ppinf) {
		this.ppinf = ppinf;
	}

	public String getPpmdig() {
		return ppmdig;
	}

	public void setPpmdig(String ppmdig) {
		this.ppmdig = ppmdig;
	}

	public String getPprdig() {
		return pprdig;
	}

	public void setPprdig(String pprdig) {
		this.pprdig = pprdig;
	}

	public void setIslogin(String islogin) {
		this.islogin = islogin;
	}
}
