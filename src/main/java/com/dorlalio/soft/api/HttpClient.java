/*
 * Sends requests to a web service for the app. getData maps an integer tag from HttpTags to a
 * remote method name and a named parameter map, then hands both to the shared HttpXUtilsAPI
 * instance along with the caller's callback. Callers pass parameters as positional strings, and
 * getParams fixes their order for each tag. When no network is available nothing is sent: the user
 * sees a toast and the callback, if any, gets onFailure with the tag. Every request carries a
 * service key in addition to its own parameters.
 */
package com.dorlalio.soft.api;

import android.content.Context;

import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.utils.NetUtils;
import com.solrolio.frame.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpClient {
	
	/**
	 * Package-visible handle to the shared HttpXUtilsAPI instance obtained in init.
	 */
	HttpXUtilsAPI mHttp = null;

	private Context mContext = null;

	public HttpClient(Context context) {
		mContext = context;
		// mHttp is always null at this point in a new object, so init runs for every instance.
		if (mHttp == null) {
			init();
		}
	}

	private void init() {
		mHttp = HttpXUtilsAPI.getInstance();
	}

	/**
	 * flag chooses the remote method. callback may be null, as it is for the download count
	 * report; the offline branch checks for this before calling it.
	 */
	public void getData(int flag,OnRequestCallBack callback,String... params) {
		// The offline check runs before the tag is looked at, so even an unknown tag reports
		// failure when offline.
		if(!NetUtils.isConnected(mContext)){
			ToastUtil.showToast(mContext, "暂无网络");
			if (callback != null) {
				callback.onFailure(flag, "暂无网络");
			}
		}else{
			// Each tag maps to exactly one method name, and the tag itself is also passed to
			// sendPost.
			switch (flag) {
			case HttpTags.HTTP_TAG_GETLEVELSBYAGE:// 0
				mHttp.sendPost(mContext, flag, "GetLevelsByAge",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETTYPESFORSOFT:// 1
				mHttp.sendPost(mContext, flag, "GetTypesForSoft",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETNEWSLIST:// 2
				mHttp.sendPost(mContext, flag, "GetNewsList",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_USERREGISTER:// 3
				mHttp.sendPost(mContext, flag, "UserRegister",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETSOFTLST:// 4
				mHttp.sendPost(mContext, flag, "GetSoftLst",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETSOFTINFO:// 5
				mHttp.sendPost(mContext, flag, "GetSoftInfo",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETSOFTCAROUSEL:// 6
				mHttp.sendPost(mContext, flag, "GetSoftCarousel",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_FEEDBACK:// 7
				mHttp.sendPost(mContext, flag, "Feedback",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETNEWSINFO:// 8
				mHttp.sendPost(mContext, flag, "GetNewsInfo",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_PREVIEWNEWS:// 9
				mHttp.sendPost(mContext, flag, "PreviewNews",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETNEWSRECOMMENDATION:// 10
				mHttp.sendPost(mContext, flag, "GetNewsRecommendation",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETSOFTRECOMMENDATION:// 11
				mHttp.sendPost(mContext, flag, "GetSoftRecommendation",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETCOMMENTLIST:// 12
				mHttp.sendPost(mContext, flag, "GetCommentList",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_SETSOFTCOMMENT:// 13
				mHttp.sendPost(mContext, flag, "SetSoftComment",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_SETNEWSCOMMENT:// 14
				mHttp.sendPost(mContext, flag, "SetNewsComment",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETNEWSCOMMENTS:// 15
				mHttp.sendPost(mContext, flag, "GetNewsComments",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_REPLYCOMMENTAPP:// 16
				mHttp.sendPost(mContext, flag, "ReplyCommentApp",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS:// 17
				mHttp.sendPost(mContext, flag, "ReplyCommentNews",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_SEARCHBYKEYWORD:// 18
				mHttp.sendPost(mContext, flag, "SearchByKeyword",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_DOWNLOADAPPCOUNT:// 19
				mHttp.sendPost(mContext, flag, "DownloadAppCount",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_GETVERSION:// 20
				mHttp.sendPost(mContext, flag, "GetVersion",
						getParams(flag,params), callback);
				break;
			case HttpTags.HTTP_TAG_SOFTUPDATE:// 21
				mHttp.sendPost(mContext, flag, "SoftUpdate",
						getParams(flag,params), callback);
				break;
			// An unknown tag sends nothing and never calls the callback, so the caller gets no
			// answer at all.
			default:
				break;
			}
		}
	}

	/**
	 * Builds the request body from positional params, whose index order per tag is the contract
	 * with callers. For example, GETSOFTLST with {"3","1","0","20"} yields key plus typeId=3,
	 * tabId=1, pageIndex=0 and pageSize=20.
	 */
	private Map<String, String> getParams(int flag, String[] params) {
		Map<String, String> paramsData = new HashMap<String, String>();
		// The key is added for every tag. Tag 0 has no case below, so it sends only the key.
		paramsData.put("key", Constants.WEB_SERVICE_KEY);
		// With null or empty params only the key is sent. If params has fewer entries than a case
		// reads, indexing throws ArrayIndexOutOfBoundsException; extra entries are ignored.
		if (params != null && params.length > 0) {
		switch (flag) {
		case HttpTags.HTTP_TAG_GETTYPESFORSOFT:// 1
			paramsData.put("levelId", params[0]);
			break;
		case HttpTags.HTTP_TAG_GETNEWSLIST:// 2
			paramsData.put("pageIndex", params[0]);
			paramsData.put("pageSize", params[1]);
			paramsData.put("userId", params[2]);
			break;
		case HttpTags.HTTP_TAG_USERREGISTER:// 3
			paramsData.put("equipment", params[0]);
			break;
		case HttpTags.HTTP_TAG_GETSOFTLST:// 4
			paramsData.put("typeId", params[0]);
			paramsData.put("tabId", params[1]);
			paramsData.put("pageIndex", params[2]);
			paramsData.put("pageSize", params[3]);
			break;
		case HttpTags.HTTP_TAG_GETSOFTINFO:// 5
			paramsData.put("softId", params[0]);
			paramsData.put("userId", params[1]);
			break;
		case HttpTags.HTTP_TAG_GETSOFTCAROUSEL:// 6
			paramsData.put("typeId", params[0]);
			break;
		case HttpTags.HTTP_TAG_FEEDBACK:// 7
			paramsData.put("userid", params[0]);
			paramsData.put("versions", params[1]);
			paramsData.put("ptype", params[2]);
			paramsData.put("content", params[3]);
			break;
		case HttpTags.HTTP_TAG_GETNEWSINFO:// 8
			paramsData.put("newsId", params[0]);
			paramsData.put("userId", params[1]);
			break;
		case HttpTags.HTTP_TAG_PREVIEWNEWS:// 9
			paramsData.put("newsid", params[0]);
			break;
		case HttpTags.HTTP_TAG_GETNEWSRECOMMENDATION:// 10
			paramsData.put("newsId", params[0]);
			break;
		case HttpTags.HTTP_TAG_GETSOFTRECOMMENDATION:// 11
			paramsData.put("softId", params[0]);
			break;
		case HttpTags.HTTP_TAG_GETCOMMENTLIST:// 12
			paramsData.put("softId", params[0]);
			paramsData.put("commentId", params[1]);
			paramsData.put("pageIndex", params[2]);
			paramsData.put("pageSize", params[3]);
			paramsData.put("userId", params[4]);
			break;
		case HttpTags.HTTP_TAG_SETSOFTCOMMENT:// 13
			paramsData.put("softId", params[0]);
			paramsData.put("commentId", params[1]);
			paramsData.put("userId", params[2]);
			paramsData.put("userAddress", params[3]);
			paramsData.put("typeCool", params[4]);
			paramsData.put("commentInfo", params[5]);
			paramsData.put("star", params[6]);
			paramsData.put("ip", params[7]);
			break;
		case HttpTags.HTTP_TAG_SETNEWSCOMMENT:// 14
			paramsData.put("newsId", params[0]);
			paramsData.put("commentId", params[1]);
			paramsData.put("userId", params[2]);
			paramsData.put("userAddress", params[3]);
			paramsData.put("typeCool", params[4]);
			paramsData.put("commentInfo", params[5]);
			paramsData.put("star", params[6]);
			paramsData.put("ip", params[7]);
			break;
		case HttpTags.HTTP_TAG_GETNEWSCOMMENTS:// 15
			paramsData.put("newsId", params[0]);
			paramsData.put("commentId", params[1]);
			paramsData.put("pageIndex", params[2]);
			paramsData.put("pageSize", params[3]);
			paramsData.put("userId", params[4]);
			break;
		// Tags 16 and 17 fall through to the same two parameters.
		case HttpTags.HTTP_TAG_REPLYCOMMENTAPP:// 16
		case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS:// 17
			paramsData.put("commentId", params[0]);
			paramsData.put("type", params[1]);
			break;
		case HttpTags.HTTP_TAG_SEARCHBYKEYWORD:// 18
			paramsData.put("keyword", params[0]);
			paramsData.put("pageIndex", params[1]);
			// Page size is fixed at 10 for keyword search; only the keyword and page index come
			// from the caller.
			paramsData.put("pageSize", "10");
			break;
		case HttpTags.HTTP_TAG_DOWNLOADAPPCOUNT:// 19
			// The update list sends this when a download starts, with the app Id as a string.
			paramsData.put("softId", params[0]);
			break;
		case HttpTags.HTTP_TAG_GETVERSION:// 20
			paramsData.put("type", params[0]);
			break;
		case HttpTags.HTTP_TAG_SOFTUPDATE:// 21
			// The whole packages value is a single string from the caller, so any list format
			// inside it is decided there.
			paramsData.put("packages", params[0]);
			break;
		default:
			break;
		}
		}
		return paramsData;
	}
}
