/*
 * A region as served by /api/ann/r, exposed through Item so FilterAdapter can list it by name and
 * id.
 */
package se.raltevex.dao;

/**
 * Gson fills this by field name, so the JSON keys must be "regionId" and "name".
 */
public class Region implements Item {
	private int regionId;
	private String name;

	public Region() {
	}

	public Region(int regionId, String name) {
		super();
		this.regionId = regionId;
		this.name = name;
	}

	/**
	 * The Item id is regionId.
	 */
	@Override
	public int getId() {
		return regionId;
	}

	@Override
	public String getName() {
		return name;
	}
}
