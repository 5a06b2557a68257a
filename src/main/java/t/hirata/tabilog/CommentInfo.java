/*
 * Holds one comment record as a Serializable value: its own id, the id of the title it belongs to,
 * a date, latitude and longitude, title and body text, and a picture name. All fields are set by
 * the constructor; only the title and body text can be replaced afterwards.
 */
package t.hirata.tabilog;

import java.io.Serializable;

public class CommentInfo implements Serializable{

	/**
	 * Kept fixed so instances serialized earlier still deserialize after compatible edits;
	 * changing it makes old serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int title_id;
	private long date;
	private double lat;
	private double lng;
	private String comment_title;
	private String comment;
	private String pic_name;
	
	//コンストラクタ
	public CommentInfo(int id, int title_id, long date, double lat,double lng, String title, String comment,String picname) {

		this.id = id;
		this.title_id = title_id;
		this.date = date;
		this.lat = lat;
		this.lng = lng;
		// The constructor's title parameter is the comment's own title, not the title record named
		// by title_id.
		this.comment_title = title;
		this.comment = comment;
		this.pic_name = picname;

	}
	
	/**
	 * IDのゲッター(CommentID)
	 * 
	 * @return
	 */
	public int getID() {

		return this.id;

	}
	
	/**
	 * IDのゲッター(TitleID)
	 * 
	 * @return
	 */
	public int getTitle_ID() {

		return this.title_id;

	}
	
	/**
	 * 日時のゲッター
	 * 
	 * @return
	 */
	public long getDate() {

		return this.date;

	}
	
	/**
	 * 緯度のゲッター
	 * 
	 * @return
	 */
	public double getLat() {

		return this.lat;

	}
	
	/**
	 * 経度のゲッター
	 * 
	 * @return
	 */
	public double getLng() {

		return this.lng;

	}
	
	/**
	 * commentタイトルのセッター
	 */
	public void setComment_title(String title) {

		this.comment_title = title;

	}
	
	/**
	 * commentタイトルのゲッター
	 * 
	 * @return
	 */
	public String getComment_title() {

		return this.comment_title;

	}
	
	/**
	 * commentのセッター
	 */
	public void setCommnet(String comment) {

		this.comment = comment;

	}
	
	/**
	 * commentのゲッター
	 * 
	 * @return
	 */
	public String getComment() {

		return this.comment;

	}
	
	/**
	 * COMMENT_PICのゲッター
	 * 
	 * @return
	 */
	public String getPic_name() {

		return this.pic_name;

	}
	

	
}
