/*
 * Mutable holder with only public String fields and no methods, grouping location, offer,
 * campaign, device, store and merchant details; fields stay null until assigned.
 */
package com.norvinex.utils;

public class BeaconData {

	
	public String cityCode;
	public String cityName;
	public String countryCode;
	public String countryName;
	
	public String offerBimg;
	public String offerSimg;
	
	public String campDes;
	public String offerDateTo;
	
	public String id;
	public String dateUpdated;
	
	public String price;
	public String floorCode;
	public String floorName;
	
	public String campCode;
	public String campName;
	public String campTitle;
	
	public String deviceCode;
	public String deviceTitle;
	
	public String storeCode;
	public String storeName;
	
	public String merchantCode;
	public String merchantName;
	
	public String cid;
	
	public String stateCode;
	public String stateName;
	
	public String zipCode;
	
	/**
	 * Coordinates, like price and the dates, are kept as text, so callers must parse them before
	 * numeric use.
	 */
	public String merchantStoreLat;
	public String merchantStoreLon;
	
}
