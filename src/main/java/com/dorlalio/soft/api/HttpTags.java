package com.dorlalio.soft.api;

/**
 * 数据请求接口设置
 */
public class HttpTags {
	
	/** The http tag getlevelsbyage. */
	public static final int HTTP_TAG_GETLEVELSBYAGE = 0x00; // 根据用户年龄获取学习层次

	/** The http tag gettypesforsoft. */
	public static final int HTTP_TAG_GETTYPESFORSOFT = HTTP_TAG_GETLEVELSBYAGE+1; // 获取应用类别

	/** The http tag getnewslist. */
	public static final int HTTP_TAG_GETNEWSLIST = HTTP_TAG_GETTYPESFORSOFT+1; // 获取新闻列表完全体

	/** The http tag userregister. */
	public static final int HTTP_TAG_USERREGISTER = HTTP_TAG_GETNEWSLIST + 1;// 用户注册

	/** The http tag getsoftlst. */
	public static final int HTTP_TAG_GETSOFTLST = HTTP_TAG_USERREGISTER + 1; // 获取应用列表

	/** The http tag getsoftinfo. */
	public static final int HTTP_TAG_GETSOFTINFO = HTTP_TAG_GETSOFTLST + 1; // 获取应用详情

	/** The http tag getsoftcarousel. */
	public static final int HTTP_TAG_GETSOFTCAROUSEL = HTTP_TAG_GETSOFTINFO + 1; // 获取轮播图列表

	/** The http tag feedback. */
	public static final int HTTP_TAG_FEEDBACK = HTTP_TAG_GETSOFTCAROUSEL + 1; // 用户反馈意见
	
	/** The http tag getnewsinfo. */
	public static final int HTTP_TAG_GETNEWSINFO = HTTP_TAG_FEEDBACK + 1;// 获取新闻资讯
	
	/** The http tag previewnews. */
	public static final int HTTP_TAG_PREVIEWNEWS = HTTP_TAG_GETNEWSINFO + 1;// 预览新闻
	
	/** The http tag getnewsrecommendation. */
	public static final int HTTP_TAG_GETNEWSRECOMMENDATION = HTTP_TAG_PREVIEWNEWS + 1;// 新闻相关推荐
	
	/** The http tag getsoftrecommendation. */
	public static final int HTTP_TAG_GETSOFTRECOMMENDATION = HTTP_TAG_GETNEWSRECOMMENDATION + 1;// 软件相关推荐
	
	/** The http tag getcommentlist. */
	public static final int HTTP_TAG_GETCOMMENTLIST = HTTP_TAG_GETSOFTRECOMMENDATION + 1;// 获取全部评论
	
	/** The http tag setsoftcomment. */
	public static final int HTTP_TAG_SETSOFTCOMMENT = HTTP_TAG_GETCOMMENTLIST + 1;// 添加应用评论
	
	/** The http tag setnewscomment. */
	public static final int HTTP_TAG_SETNEWSCOMMENT = HTTP_TAG_SETSOFTCOMMENT + 1;// 添加新闻评论
	
	/** The http tag getnewscomments. */
	public static final int HTTP_TAG_GETNEWSCOMMENTS = HTTP_TAG_SETNEWSCOMMENT + 1;// 获取新闻评论列表
	
	/** The http tag replycommentapp. */
	public static final int HTTP_TAG_REPLYCOMMENTAPP = HTTP_TAG_GETNEWSCOMMENTS + 1;// 应用评论支持反对
	
	/** The http tag replycommentnews. */
	public static final int HTTP_TAG_REPLYCOMMENTNEWS = HTTP_TAG_REPLYCOMMENTAPP + 1;// 新闻评论支持反对
	
	/** The http tag searchbykeyword. */
	public static final int HTTP_TAG_SEARCHBYKEYWORD = HTTP_TAG_REPLYCOMMENTNEWS + 1;//关键字查询
	
	/** The http tag downloadappcount. */
	public static final int HTTP_TAG_DOWNLOADAPPCOUNT = HTTP_TAG_SEARCHBYKEYWORD + 1;//下载统计
	
	/** The http tag getversion. */
	public static final int HTTP_TAG_GETVERSION = HTTP_TAG_DOWNLOADAPPCOUNT + 1;//系统版本更新
	
	/**
	 * Each tag is the previous one plus 1, so values run from 0 to 21 in declaration order.
	 * Inserting or reordering a tag shifts every later value. HttpClient matches cases by name,
	 * but its numbered comments would then be wrong. Append new tags after this one and add a case
	 * to both getData and getParams. A tag without a case in getData sends nothing.
	 */
	public static final int HTTP_TAG_SOFTUPDATE = HTTP_TAG_GETVERSION + 1;//应用版本更新
}
