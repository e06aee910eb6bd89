/*
 * Pairs an industry id with its display name and exposes both through Item, with getId reading
 * industryId.
 */
package se.raltevex.dao;

public class Industry implements Item {
	private int industryId;
	private String name;
	
	public Industry() {
	}

	public Industry(int industryId, String name) {
		super();
		this.industryId = industryId;
		this.name = name;
	}

	public void setIndustryId(int industryId) {
		this.industryId = industryId;
	}

	@Override
	public int getId() {
		return industryId;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
