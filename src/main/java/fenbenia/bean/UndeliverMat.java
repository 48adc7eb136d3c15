package fenbenia.bean;

/**
 * A material not yet delivered, from a mat element of undelivermat.
 */
public class UndeliverMat {
	public String code;
	public String name;
	public String color;
	public String size;
	public double num;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setNum(double num) {
		this.num = num;
	}
}
