// Stand-in for the image-cycle library: one banner entry, filled by fastjson from id, title, img_url, create_time, total.
package com.stevenhu.android.viewpager.bean;

public class ADInfo {
	private String id, title, img_url, create_time, total;

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public String getImg_url() { return img_url; }

	public void setImg_url(String img_url) { this.img_url = img_url; }

	public String getCreate_time() { return create_time; }

	public void setCreate_time(String create_time) { this.create_time = create_time; }

	public String getTotal() { return total; }

	public void setTotal(String total) { this.total = total; }
}
