package pelvarix;

/**
 * 
 * Pairs a tag with a flag.
 *
 */
public class TaggedFlag {
	public String tag;
	public boolean flag;
	
	public TaggedFlag(String tag, boolean flag) {
		this.tag = tag;
		this.flag = flag;
	}
	
	public String getTag() {
		return tag;
	}
	public boolean getFlag() {
		return flag;
	}
	
	

}
