package fenbenia.bean;

/**
 * A group of size heads of a bill: its id and its size names.
 */
public class InvDetGroup {
	private InvMain main;
	private String sizenames;
	private String groupId;
	private String[] cmb;

	public InvDetGroup(InvMain main) {
		this.main = main;
	}

	public void setSizenames(String sizenames) {
		this.sizenames = sizenames;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setCmb(String[] cmb) {
		this.cmb = cmb;
	}
}
