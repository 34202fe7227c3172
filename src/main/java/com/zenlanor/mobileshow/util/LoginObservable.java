/*
 * Publishes login events for the whole process through java.util.Observable: code registers
 * observers on the single instance, and logined() pushes the logged-in user to every registered
 * observer.
 */
package com.zenlanor.mobileshow.util;

import com.zenlanor.mobileshow.bean.PPUserBean;

import java.util.Observable;

/**
 * 登录状态通知：登录成功后通知所有观察者，参数为登录的用户
 */
public class LoginObservable extends Observable {

	private static final LoginObservable INSTANCE = new LoginObservable();

	public static LoginObservable getInstance() {
		return INSTANCE;
	}

	public void logined(PPUserBean user) {
		// notifyObservers does nothing unless the changed flag is set, and it clears the flag
		// afterwards, so every login must set the flag again.
		setChanged();
		notifyObservers(user);
	}
}
