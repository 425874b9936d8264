/*
 * Supplies default share content.
 */
package com.dorlalio.soft.model;

/**  
 * 分享的models
 * 
 */
public class ModelShareInfo {

	// |title 就是分享的标题|titleUrl 是标题的网络链接|text 是分享的文本|imagePath 是本地的图片路径|imageUrl是图片的网络URL路径|url 是分享的链接|filepath 是待分享应用程序的本地路径|comment 是我对这条分享的评论|site 是分享此内容的网站名称|siteUrl 是分享此内容的网站地址

	public String title = "家长无忧";
	public String titleUrl = "http://www.app.example/";
	public String text = ""; //分享的文本
	public String imageUrl = "http://ww4.sinaimg.cn/large/694394d3jw1eyrzswqzurj203c03c748.jpg";
	public String url = "http://www.app.example/";
	/**
	 * Copies the title value at construction, so changing title later leaves Site and VenueName
	 * unchanged.
	 */
	public String Site = title;
	public String SiteUrl = "http://www.app.example/";
	public String VenueName = title;
	public String VenueDescription = "This is a useful app!";
}
