/*
 * Holds one comment's author, text, rating and counters, with strings starting empty rather than
 * null.
 */
package com.dorlalio.soft.model;

/**
 * Content:评论
 *
 */
public class CommentInfo {
	/** 用户名**/
	public String name = "";
	public String address = "";
	public String info = "";
	public int rating_size = 0;
	public String senddate = "";
	public int comment_count = 0;
	public int cool_count = 0;
	public int bad_count = 0;
	public int floors = 0;
}
