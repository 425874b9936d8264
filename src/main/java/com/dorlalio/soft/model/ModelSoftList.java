package com.dorlalio.soft.model;

import java.util.List;

/**  
 * 软件列表
 * 
 */
public class ModelSoftList extends BaseModel{
	/**
	 * Null until assigned, so check it before iterating.
	 */
	public List<DataArray> DataArray;
	
	public static class DataArray{
		public int Id = 0;	//  //公共应用程序ID
		public String AppName = "";	//  //软件名称
		public String AppIcon = "";	//  //应用logo地址
		public String AppExplain = "";	//  //应用说明
		public String AppCode = "";	//  //应用编码
		public float AppScore = 0f;	//  //应用评分
		public int DownloadCount = 0;	//  //安装次数
		public int CommentCount = 0;	//  //评论次数
		public String AppFrom = "";	//  //应用来源
		public int AdvertisementSratus = 0;	//  //广告语状态： 0 无广告语 1 广告语
		public int IsFree = 0;	//  //是否付费: 0 免费 1 收费
		public int IsTop = 0;	//  //是否置顶：0 否 1 是
		public String AppAuthor = "";	//  //应用作者
		public String UpdateTime = "";	//  //应用最近更新日期 时间格式yyyy-MM-dd HH:mm:ss
		public String AppEdition = "";	//  //应用版本号
		public String SystemRequire = "";	//  //系统要求
		public String Language = "";	//  //软件语言
		public String UpdateContent = "";	//  //应用更新内容
		public String SysJurisdiction = "";	//  //系统权限
		public String CommentOn = "";	//  //软件点评
		/**
		 * This list uses TypeName where ModelSoftInfo uses AppType for the same category text.
		 */
		public String TypeName = "";	//  //应用类别 工具应用、社交应用、游戏应用、阅读应用、通讯应用、安全上网、学习教育、生活服务 、奇趣养成
		public int Status = 0;	//  //应用状态： 0 正常 1 更新 2 删除
		public String AppUrl = "";	//  //应用安装包地址
		public String BannerImage = "";	//  //轮播图图片
		public String OrderNum = "";	//  //轮播订单值
		/**
		 * "0" means not in the carousel and "1" means in it, both as strings.
		 */
		public String IsCarousel = "";	//  //是否轮播 0不轮播1轮播
		public String AppSize = "";	//  //应用的大小
	}

}
