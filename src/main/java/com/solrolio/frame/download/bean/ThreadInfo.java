/*
 * Each row of db_download_thread pairs one thread number with a url and a byte range. Only
 * finished has a setter, so the owner and range stay fixed after construction while the finished
 * count is updated in place.
 */
package com.solrolio.frame.download.bean;

import com.solrolio.frame.db.ahibernate.annotation.Column;
import com.solrolio.frame.db.ahibernate.annotation.Table;
import com.solrolio.frame.db.sqlite.model.CommonEntity;

/**
 * 一个下载线程的记录：文件 url 中 [start, end] 字节段，已下载 finished 字节
 */
@Table(name = "db_download_thread")
public class ThreadInfo extends CommonEntity {

	/**
	 * The field id is persisted under the column name threadID.
	 */
	@Column(name = "threadID")
	private int id;
	@Column(name = "url")
	private String url;
	@Column(name = "start")
	private long start;
	@Column(name = "end")
	private long end;
	@Column(name = "finished")
	private long finished;

	public ThreadInfo() {
	}

	public ThreadInfo(int id, String url, long start, long end, long finished) {
		this.id = id;
		this.url = url;
		this.start = start;
		this.end = end;
		this.finished = finished;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getFinished() {
		return finished;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}
}
