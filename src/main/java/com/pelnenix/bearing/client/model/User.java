/*
 * Keeps one lazily created User per process, whose admin flag and display email stay until set
 * again; the crash report reads both to choose its recipient.
 */
package com.pelnenix.bearing.client.model;

/**
 * The signed-in user. Sign-in fills it through the setters.
 */
public class User {

	private static User instance;

	private boolean adminAtAppLevel;
	private String displayEmail;

	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	public boolean isAdminAtAppLevel() {
		return adminAtAppLevel;
	}

	public void setAdminAtAppLevel(boolean adminAtAppLevel) {
		this.adminAtAppLevel = adminAtAppLevel;
	}

	public String getDisplayEmail() {
		return displayEmail;
	}

	public void setDisplayEmail(String displayEmail) {
		this.displayEmail = displayEmail;
	}
}
