/*
 * Holds one contributed comment: an id, a numeric date, a name and the comment text, set once in
 * the constructor and read only through protected getters.
 */
package t.hirata.tabilog;

public class ContributedCommentInfo {

	private int mId = -1;
	private long mDate = 0;
	private String mName = "";
	private String mComment = "";
	
	public ContributedCommentInfo(int id, long date, String name, String comment){
		this.mId = id;
		this.mDate = date;
		this.mName = name;
		this.mComment = comment;
	}
	
	protected int getId(){
		return mId;
	}
	
	protected long getDate(){
		return mDate;
	}
	
	protected String getName(){
		return mName;
	}
	
	protected String getComment(){
		return mComment;
	}
}
