/*
 * Collects what is needed to publish or forward a post: the body text, the fsid, shareArtID,
 * isShare, isPlaza and authorId values, and two picture lists. images holds Doc entries already on
 * the server, and files holds local files to add. Both lists are created once and handed out
 * directly by their getters, so callers add to or clear them in place. body starts as an empty
 * string and the ints start at 0.
 */
package net.velsaro.app.bean;

import net.velsaro.app.api.Doc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条动态 (要发表或转发的): 正文、所在圈子、图片 (已有的网址 images, 新加的文件 files)
 */
@SuppressWarnings("serial")
public class Tweet extends Entity {

	private String body = "";
	private int fsid;
	private int shareArtID;
	private int isShare;
	private int isPlaza;
	private int authorId;
	/**
	 * final only fixes the reference, so the list itself stays mutable. addFile appends without
	 * checking for duplicates.
	 */
	private final List<Doc> images = new ArrayList<Doc>();
	private final List<File> files = new ArrayList<File>();

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getFsid() {
		return fsid;
	}

	public void setFsid(int fsid) {
		this.fsid = fsid;
	}

	public int getShareArtID() {
		return shareArtID;
	}

	public void setShareArtID(int shareArtID) {
		this.shareArtID = shareArtID;
	}

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public int getIsPlaza() {
		return isPlaza;
	}

	public void setIsPlaza(int isPlaza) {
		this.isPlaza = isPlaza;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	/** 已在服务器上的图片, 每项有 smallpic 与 bigpic */
	public List<Doc> getImages() {
		return images;
	}

	public List<File> getFiles() {
		return files;
	}

	public void addFile(File file) {
		files.add(file);
	}
}
