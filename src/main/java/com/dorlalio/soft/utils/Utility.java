/*
 * Maps share platforms and category images to icons, names and colours, and saves the logged-in
 * user to SharedPreferences. Also gives level items cycling icons, builds an HTML block of
 * software details, and groups a flat category list into top-level nodes with their children.
 */
package com.dorlalio.soft.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelIdName;
import com.dorlalio.soft.model.ModelLevel;
import com.dorlalio.soft.model.ModelTypesForSoft;
import com.dorlalio.soft.model.ModelUsrInfo;
import com.dorlalio.soft.model.SoftTypesList;
import com.solrolio.frame.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;

/**
 * 应用内工具方法
 */
public class Utility {

	/**
	 * Six icons; items beyond the sixth reuse them in order.
	 */
	private static final int[] LEVEL_ICONS = { R.drawable.level_1, R.drawable.level_2,
			R.drawable.level_3, R.drawable.level_4, R.drawable.level_5, R.drawable.level_6 };

	/**
	 * 分享平台的图标和名称，未知平台 id 为 -1
	 */
	public static ModelIdName getShareIcons(Platform platform) {
		ModelIdName idName = new ModelIdName();
		String name = platform.getName();
		if ("Wechat".equals(name)) {
			idName.id = R.drawable.ic_weichat;
			idName.name = "微信好友";
		} else if ("WechatMoments".equals(name)) {
			idName.id = R.drawable.ic_weichat;
			idName.name = "微信朋友圈";
		} else if ("SinaWeibo".equals(name)) {
			idName.id = R.drawable.ic_weibo;
			idName.name = "新浪微博";
		} else {
			// Unknown platforms keep the platform's own name; id is left as ModelIdName
			// initialises it.
			idName.name = name;
		}
		return idName;
	}

	/**
	 * 分类图片对应的文字颜色（颜色资源 id）
	 */
	public static int getSubjectColor(int resId) {
		if (resId == R.drawable.subject_chinese) {
			return R.color.s_dark_red;
		} else if (resId == R.drawable.subject_math) {
			return R.color.bg_blue;
		} else if (resId == R.drawable.subject_english) {
			return R.color.s_dark_green;
		} else if (resId == R.drawable.subject_art) {
			return R.color.cyc_progress_pause;
		}
		return R.color.s_dark_gray;
	}

	/**
	 * 保存用户信息
	 */
	public static void saveUserInfo2SP(Context context, ModelUsrInfo.DataArray info) {
		SPUtils.put(context, Constants.SP_KEY_USER_ID, String.valueOf(info.UserId));
		SPUtils.put(context, Constants.SP_KEY_USER_NICKNAME, info.Nickname);
		SPUtils.put(context, Constants.SP_KEY_USER_IMAGEPATH, info.ImagePath);
	}

	/**
	 * 按位置给学段设置图标
	 */
	public static List<ModelLevel.DataArray> getLevelIcon(List<ModelLevel.DataArray> list) {
		for (int i = 0; i < list.size(); i++) {
			// Icons cycle by position modulo six: index 7 gets 7 % 6 = 1, level_2. The list is
			// changed in place and the same list is returned.
			list.get(i).resId = LEVEL_ICONS[i % LEVEL_ICONS.length];
		}
		return list;
	}

	/**
	 * 软件的其他信息（HTML），空的项不显示
	 */
	public static String getSoftInfo(String appFrom, String appAuthor, String appEdition,
			String updateTime, String systemRequire, String language, String updateContent,
			String sysJurisdiction) {
		String[] labels = { "来源", "作者", "版本", "更新时间", "系统要求", "语言", "更新内容", "系统权限" };
		// Values line up with labels by index, so both arrays must keep the same order.
		String[] values = { appFrom, appAuthor, appEdition, updateTime, systemRequire, language,
				updateContent, sysJurisdiction };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < labels.length; i++) {
			if (!TextUtils.isEmpty(values[i])) {
				// Each filled entry starts with <br/>, so the result is empty when nothing is set.
				// Only appEdition 1.2 gives one segment: bold label, then 1.2.
				sb.append("<br/><b>").append(labels[i]).append("：</b>").append(values[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * 按 Pid 组成分类树：父级不在列表中的为顶级分类；
	 * "HasChildren" 为有子类的顶级分类，"HasNotChildren" 为没有子类的顶级分类
	 */
	public static Map<String, List<SoftTypesList>> getSoftTypesList(
			List<ModelTypesForSoft.DataArray> list, int typeId) {
		// Insertion order keeps the input order in both result lists. A repeated Id replaces the
		// earlier node but keeps its position.
		Map<Integer, SoftTypesList> nodes = new LinkedHashMap<Integer, SoftTypesList>();
		for (ModelTypesForSoft.DataArray d : list) {
			SoftTypesList t = new SoftTypesList();
			t.Id = d.Id;
			t.Pid = d.Pid;
			t.TypeName = d.TypeName;
			t.TotalNum = d.TotalNum;
			t.ImgUrl = d.ImgUrl;
			t.children = new ArrayList<SoftTypesList>();
			nodes.put(t.Id, t);
		}
		List<SoftTypesList> hasChildren = new ArrayList<SoftTypesList>();
		List<SoftTypesList> hasNotChildren = new ArrayList<SoftTypesList>();
		List<SoftTypesList> roots = new ArrayList<SoftTypesList>();
		for (SoftTypesList t : nodes.values()) {
			// Nodes whose Pid equals typeId, or whose parent is absent or itself, become roots;
			// deeper nodes hang under their direct parent only. With typeId 0 and A(1,0), B(2,1),
			// C(3,0), the roots are A and C, and B joins A's children.
			SoftTypesList parent = t.Pid == typeId ? null : nodes.get(t.Pid);
			if (parent != null && parent != t) {
				parent.children.add(t);
			} else {
				roots.add(t);
			}
		}
		// Only roots are split: A goes to HasChildren and C to HasNotChildren.
		for (SoftTypesList t : roots) {
			(t.children.isEmpty() ? hasNotChildren : hasChildren).add(t);
		}
		Map<String, List<SoftTypesList>> map = new HashMap<String, List<SoftTypesList>>();
		map.put("HasChildren", hasChildren);
		map.put("HasNotChildren", hasNotChildren);
		return map;
	}
}
