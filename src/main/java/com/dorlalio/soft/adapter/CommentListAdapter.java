/*
 * Binds each comment record to a list row and routes taps on that row. The row shows the nickname,
 * an avatar loaded from the image host prefix plus the record's path, the address, the rating,
 * reply-prefixed comment text, the date, and the support, oppose and reply counts. In top-level
 * mode, taps on the text, the reply count or the row open the reply list screen. In second-level
 * mode, taps on the reply count or the row hand the record and its position to the registered
 * listener. Support and oppose taps reach the listener only when AttType is neither 1 nor 2.
 */
package com.dorlalio.soft.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelCommentListItem.DataArray;
import com.dorlalio.soft.ui.soft.CommentCallBackListActivity;
import com.dorlalio.soft.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;
import com.solrolio.frame.utils.NumberUtils;
import com.solrolio.frame.utils.ToastUtil;

import java.util.List;

public class CommentListAdapter extends CommonAdapter<DataArray> {
	ListView mListView;
	/**
	 * Chooses whether taps open the reply screen or go to the listener, whether the rating bar
	 * shows, and which floor suffix is used.
	 */
	private boolean mIsSecondComment=false;
	private int mSoftId=0;
	private int mNewsId=0;
	/**
	 * Tells the listener which action was tapped, so one callback can serve all three.
	 */
	public enum CommentCallbackType{
		COMMENT_CALLBACK_TYPE_COOL,//支持
		COMMENT_CALLBACK_TYPE_BAD,//反对
		COMMENT_CALLBACK_TYPE_COMMENT,//回复
	}
	public interface CommentCallBackListener{
		void postDatas(CommentCallbackType mType,DataArray t,int postion);
	}
	/**
	 * Stays null until setCommentCallBackListener is called; while it is null, any tap that is
	 * routed to the listener is dropped.
	 */
	private CommentCallBackListener mCommentCallBackListener=null;
	public CommentListAdapter(Context context, List<DataArray> mListSoftCommentList,
			int layoutId,ListView listview,boolean mIsSecondComment,int mSoftId,int mNewsId) {
		super(context, mListSoftCommentList, layoutId);
		this.mListView=listview;
		this.mIsSecondComment=mIsSecondComment;
		this.mSoftId=mSoftId;
		this.mNewsId=mNewsId;
	}
	/**
	 * 跳转至评论
	 */
	public void go2Comment(int SoftId,int NewsId,int commentId,int postion,DataArray t){
		// The floor extra is 1-based: for example, position 0 becomes floor 1.
		Intent intent=new Intent(mContext, CommentCallBackListActivity.class);
		intent.putExtra("SoftId", SoftId);
		intent.putExtra("NewsId", NewsId);
		intent.putExtra("CommentId", commentId);
		intent.putExtra("Floor", postion+1);
		// putExtra only accepts the record if DataArray is Serializable or Parcelable. The cast
		// below requires mContext to be an Activity, and request code 200 lets that Activity
		// recognise the result.
		intent.putExtra("CommentData", t);
		((Activity) mContext).startActivityForResult(intent,200);
	}
	@Override
	public void convert(CommonViewHolder holder, final DataArray t) {
		// Captured as final so that every click handler below reports the position this row had
		// when it was bound.
		final int position=holder.getPosition();
		holder.setText_TextView(R.id.txt_name_item_comment_single_softinfo,//昵称
				 t.Nickname);
		ImageLoader.getInstance().displayImage(//头像
					Constants.WEB_SERVICE_IMAGE_DOWNLOAD+t.ImagePath, (ImageView)holder.getView(R.id.img_item_comment_single_softinfo));
		holder.setText_TextView(R.id.txt_add_item_comment_single_softinfo, //所在地
				 t.UserAddress);
		holder.setRating_RatingBar(R.id.rtb_item_comment_single_softinfo, //评分
				 t.Score);
		
		TextView epdInfo=((TextView)holder.getView(R.id.epd_content_item_comment_single_softinfo));//评论信息
		// Rows are recycled and the text below is added with append, so clearing first stops old
		// comment text from piling up.
		epdInfo.setText("");
		String puser=t.puser;
		// With a reply target "abc", the text becomes "回复" followed by "abc" plus a tab in blue,
		// then the comment in black.
		if(!TextUtils.isEmpty(puser)){
			puser+="\t";
			epdInfo.setText("回复");
			SpannableStringBuilder style=new SpannableStringBuilder(puser);
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bg_blue)),0,puser.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   //设置指定文字颜色
			epdInfo.append(style);
		}
		String commentInfo=t.Comment;
		SpannableStringBuilder style=new SpannableStringBuilder(commentInfo);
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.s_black)),0, commentInfo.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   //设置指定文字颜色
		epdInfo.append(style);
		
		holder.setText_TextView(R.id.txt_date_item_comment_single_softinfo, //评论日期
				 t.CreateDate);
		
		// The value 1 marks a vote already cast in support and 2 a vote already cast against; any
		// other value leaves voting open.
		final int AttType=t.AttType;
		TextView txtCool=(TextView) holder.getView(R.id.txt_cool_item_comment_single_softinfo);//支持
		String txtCoolHint="支持";
		if(1==AttType){
			txtCoolHint="已支持";
		}
		// A count that arrives as the literal string "null" is shown as 0.
		txtCool.setText(txtCoolHint+"("+NumberUtils.NumFromat(TextUtils.equals(t.TypeCool, "null")?"0":t.TypeCool)+")");
		
		TextView txtBad=(TextView) holder.getView(R.id.txt_bad_item_comment_single_softinfo);//反对
		String txtBadHint="反对";
		if(2==AttType){
			txtBadHint="已反对";
		}
		txtBad.setText(txtBadHint+"("+NumberUtils.NumFromat(TextUtils.equals(t.TypeBad, "null")?"0":t.TypeBad)+")");
		
		TextView txtComment=(TextView) holder.getView(R.id.txt_comment_item_comment_single_softinfo);//回复
		txtComment.setText("回复("+NumberUtils.NumFromat(TextUtils.equals(t.RevertCount, "null")?"0":t.RevertCount)+")");
		
		// Tapping the comment text does nothing in second-level mode.
		epdInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mIsSecondComment){
					go2Comment(mSoftId,mNewsId, t.Id,position,t);
				}
			}
		});
		txtComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mIsSecondComment){
					go2Comment(mSoftId,mNewsId, t.Id,position,t);
				}else{
					if(mCommentCallBackListener!=null){
						mCommentCallBackListener.postDatas(CommentCallbackType.COMMENT_CALLBACK_TYPE_COMMENT,
							t,position);
					}
				}
			}
		});
		
		OnClickListener itemClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mIsSecondComment){
					go2Comment(mSoftId,mNewsId, t.Id,position,t);
				}else{
					if(mCommentCallBackListener!=null){
						mCommentCallBackListener.postDatas(CommentCallbackType.COMMENT_CALLBACK_TYPE_COMMENT,
							t,position);
					}
				}
			}
		};
		// The whole row behaves exactly like the reply count.
		holder.setOnclickListener(R.id.lyt_click_item_comment_single_softinfo, itemClickListener);
		
		// Support and oppose share one guard, so a vote either way blocks both buttons.
		txtCool.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(1==AttType){
					ToastUtil.showToast(mContext, "您已支持过了");
				}else if(2==AttType){
					ToastUtil.showToast(mContext, "您已反对过了");
				}else{
					if(mCommentCallBackListener!=null){
						mCommentCallBackListener.postDatas(CommentCallbackType.COMMENT_CALLBACK_TYPE_COOL,
								t,position);
					}
				}
			}
		});
		txtBad.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(1==AttType){
					ToastUtil.showToast(mContext, "您已支持过了");
				}else if(2==AttType){
					ToastUtil.showToast(mContext, "您已反对过了");
				}else{
					if(mCommentCallBackListener!=null){
						mCommentCallBackListener.postDatas(CommentCallbackType.COMMENT_CALLBACK_TYPE_BAD,
								t,position);
					}
				}
			}
		});
		
		// For example, position 2 shows "3#" in second-level mode and "3楼" otherwise.
		if(mIsSecondComment){
			holder.setVisibility(R.id.rtb_item_comment_single_softinfo, View.GONE);
			holder.setText_TextView(R.id.txt_floors_item_comment_single_softinfo, //楼层
					(position+1)+"#");
		}else{
			holder.setVisibility(R.id.rtb_item_comment_single_softinfo, View.VISIBLE);
			holder.setText_TextView(R.id.txt_floors_item_comment_single_softinfo,//楼层
					(position+1)+"楼");
		}
	}
	/**
	 * Replaces any earlier listener; passing null stops routing taps to a listener.
	 */
	public void setCommentCallBackListener(CommentCallBackListener commentCallBackListener){
		this.mCommentCallBackListener=commentCallBackListener;
	}
}
