/*
 * Holds one record's id, title, date, type, area, thumbnail, server_id, openflag and author name
 * as a serializable value object. Every field is set by the constructor; id and date have no
 * setters, so they stay fixed while the rest can change.
 */
package t.hirata.tabilog;

import java.io.Serializable;

public class TitleTbInfo implements Serializable {//シリアライズ可能
	/**
	 * Fixed so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private long date;
	private int type;
	private String area;
	private String thumbnail;
	private int server_id;
	private int openflag;
	private String authorName;
	/**
	 * Arguments are positional and several share a type (id, type, server_id and openflag are all
	 * int), so swapped values still compile.
	 */
	public TitleTbInfo(int id, String title, long date, int type, String area, String thumbnail, int server_id, int openflag, String authorName) { 
		this.id = id;
		this.title = title;
		this.date = date;
		this.type = type;
		this.area = area;
		this.thumbnail = thumbnail;
		this.server_id = server_id;
		this.openflag = openflag;
		this.authorName = authorName;
	}
	protected void setTitle(String title) {
		this.title = title;
	}
	protected void setType(int type) {
		this.type = type;
	}
	protected void setArea(String area) {
		this.area = area;
	}
	protected void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	protected void setServer_id(int server_id) {
		this.server_id = server_id;
	}
	protected void setOpenflag(int openflag) {
		this.openflag = openflag;
	}
	protected void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	protected int getId() {
		return this.id;
	}
	protected String getTitle() {
		return this.title;
	}
	protected long getDate() {
		return this.date;
	}
	protected int getType() {
		return this.type;
	}
	protected String getArea() {
		return this.area;
	}
	protected String getThumbnail() {
		return this.thumbnail;
	}
	protected int getServer_id() {
		return this.server_id;
	}
	protected int getOpenflag() {
		return this.openflag;
	}
	protected String getAuthorName() {
		return this.authorName;
	}
}
