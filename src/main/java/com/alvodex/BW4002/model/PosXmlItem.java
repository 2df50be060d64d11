/*
 * Holds one RSS item as plain strings for the title, link, description, category and publication
 * date, filled through setters with no parsing of the date or link.
 */
package com.alvodex.BW4002.model;

/**
 * RSSの1項目(GetNewsXmlが埋める)
 */
public class PosXmlItem {
	private String mTitle;
	private String mLink;
	private String mDescription;
	private String mCategory;
	private String mPubDate;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		mPubDate = pubDate;
	}
}
