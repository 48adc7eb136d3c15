package fenbenia.bean;

/**
 * A picture for the 【name】 tag of the template: the tag name and the picture file.
 */
public class QrImage {
	public String name;
	public String pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
