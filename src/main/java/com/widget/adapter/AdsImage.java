/*
 * Plain data holder for one banner entry; of its three strings, only imageUrl can be read back.
 */
package com.widget.adapter;

/**
 * One banner picture: imageUrl is the picture, url the page it links to.
 */
public class AdsImage {
	private String id;
	private String url;
	private String imageUrl;

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
