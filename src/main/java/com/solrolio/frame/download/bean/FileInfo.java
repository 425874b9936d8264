/*
 * Holds one download task as a row of db_download_file, with each annotated field stored under the
 * column name given in its @Column annotation. The field id carries no annotation. The
 * nine-argument constructor fills every field except downloadPath, which must be set separately.
 * Setters exist only for length, progress, isDownloading, date and downloadPath, so url, name,
 * typeName and icon stay fixed once the object is constructed.
 */
package com.solrolio.frame.download.bean;

import com.solrolio.frame.db.ahibernate.annotation.Column;
import com.solrolio.frame.db.ahibernate.annotation.Table;
import com.solrolio.frame.db.sqlite.model.CommonEntity;

import java.io.Serializable;

/**
 * 下载任务（文件）信息；行的主键是 CommonEntity 的 _id
 */
@Table(name = "db_download_file")
public class FileInfo extends CommonEntity implements Serializable {

	/**
	 * 软件id，不入库（读出的行为 0）
	 */
	private int id;
	/**
	 * Stored under the column name fileUrl rather than url, so queries against this table must use
	 * that name.
	 */
	@Column(name = "fileUrl")
	private String url;
	@Column(name = "name")
	private String name;
	@Column(name = "typeName")
	private String typeName;
	@Column(name = "icon")
	private String icon;
	/**
	 * 文件字节数
	 */
	@Column(name = "length")
	private String length;
	/**
	 * 进度百分比 0~100
	 */
	@Column(name = "progress")
	private long progress;
	/**
	 * 1 下载中, 2 暂停, 3 已完成
	 */
	@Column(name = "isDownloading")
	private int isDownloading;
	@Column(name = "date")
	private long date;
	/**
	 * 下载目录，以 "/" 结尾
	 */
	@Column(name = "downloadPath")
	private String downloadPath;

	/**
	 * Leaves every field at its default: strings are null and numbers are zero.
	 */
	public FileInfo() {
	}

	/**
	 * downloadPath stays null here until setDownloadPath is called.
	 */
	public FileInfo(int id, String url, String name, String typeName, String icon, String length,
			long progress, int isDownloading, long date) {
		this.id = id;
		this.url = url;
		this.name = name;
		this.typeName = typeName;
		this.icon = icon;
		this.length = length;
		this.progress = progress;
		this.isDownloading = isDownloading;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getIcon() {
		return icon;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public int getIsDownloading() {
		return isDownloading;
	}

	public void setIsDownloading(int isDownloading) {
		this.isDownloading = isDownloading;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	@Override
	public String toString() {
		// icon is left out of the text, so two records that differ only in icon print the same.
		return "FileInfo [id=" + id + ", url=" + url + ", name=" + name + ", typeName=" + typeName
				+ ", length=" + length + ", progress=" + progress + ", isDownloading=" + isDownloading
				+ ", date=" + date + ", downloadPath=" + downloadPath + "]";
	}
}
