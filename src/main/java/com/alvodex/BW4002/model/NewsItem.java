/*
 * Holds one news-list row as plain strings for the year, month, day, title and description, set
 * and read through getters and setters with no parsing or checks.
 */
package com.alvodex.BW4002.model;

/**
 * お知らせ一覧の1行
 */
public class NewsItem {
	private String mYear;
	private String mMonth;
	private String mDay;
	private String mTitle;
	private String mDescription;

	public String getYear() {
		return mYear;
	}

	public void setYear(String year) {
		mYear = year;
	}

	public String getMonth() {
		return mMonth;
	}

	public void setMonth(String month) {
		mMonth = month;
	}

	public String getDay() {
		return mDay;
	}

	public void setDay(String day) {
		mDay = day;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}
}
