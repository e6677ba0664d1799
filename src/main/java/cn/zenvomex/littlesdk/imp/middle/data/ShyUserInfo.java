/*
 * Serializable record of a saved account: name, password, bind and guest flags, and last login
 * time. compareTo compares the other entry's logintime against this one's, which reverses the
 * natural order. Sorting a list therefore puts the most recent login first; times 100 and 200 sort
 * as 200, 100.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

import java.io.Serializable;

public class ShyUserInfo implements Comparable<ShyUserInfo>, Serializable {

	private static final long serialVersionUID = 1L;

	public String username;
	public String password;
	public boolean isBind;
	public boolean isTourist;
	public long logintime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public boolean isTourist() {
		return isTourist;
	}

	public void setTourist(boolean isTourist) {
		this.isTourist = isTourist;
	}

	@Override
	public int compareTo(ShyUserInfo another) {
		return Long.compare(another.getLogintime(), getLogintime());
	}
}
